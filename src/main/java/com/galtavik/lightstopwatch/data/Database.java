/*
 * Stores runs and their laps in a file-based H2 database through JDBC and reads the latest run
 * back. Each public method first checks that both tables exist and creates them if not, then opens
 * its own connection, which try-with-resources closes. Saving inserts the run row, reads its
 * generated key and writes one LAP row per lap with that key. Loading takes the run with the
 * highest ID and gathers the laps whose RUN_ID matches it.
 */
package com.galtavik.lightstopwatch.data;

import com.galtavik.lightstopwatch.entity.Lap;
import com.galtavik.lightstopwatch.entity.Run;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

class Database {

    /**
     * In an H2 URL, "~" stands for the user's home directory, so the data lives in a hidden folder
     * there.
     */
    private static final String DB_URL = "jdbc:h2:~/.lightstopwatch/history";
    private static final String DB_USERNAME = "sa";
    private static final String DB_PASSWORD = "<DB_PASSWORD>";

    /**
     * This method is called to open a new database connection. You should
     * manually close the connection externally.
     *
     * @return <code>Connection</code> to the database.
     *
     * @throws ClassNotFoundException
     * @throws SQLException
     */
    public static Connection openConnection() throws ClassNotFoundException,
            SQLException {

        // Loads the H2 driver class, which raises ClassNotFoundException if H2 is not on the
        // classpath.
        Class.forName("org.h2.Driver");

        return DriverManager.getConnection(DB_URL, DB_USERNAME, DB_PASSWORD);

    }

    /**
     * With this method, you can save the specified run with all of its laps in
     * database
     *
     * @param run <code>Run</code> to be saved in the database.
     * @throws ClassNotFoundException
     * @throws SQLException
     */
    public static void saveRun(Run run) throws ClassNotFoundException, SQLException {

        // 1. Prerequisites
        
        if (!tablesReady()) {
            
            // If only one of the two tables exists, this drops and recreates both, so the rows of
            // the one that existed are lost.
            createTables();
            
        }

        try (Connection conn = openConnection()) {

            // 2. Save the run itself

            PreparedStatement statement = conn.prepareStatement(
                    "INSERT INTO RUN (NAME, DURATION) VALUES (?, ?)",
                    Statement.RETURN_GENERATED_KEYS
            );

            statement.setString(1, run.getName());
            statement.setLong(2, run.getDuration());

            statement.executeUpdate();

            // Laps are written only if the insert returned a key and that key is positive;
            // otherwise only the RUN row is stored.
            ResultSet generatedKeys = statement.getGeneratedKeys();

            // 3. Save laps of the run
        
            if (generatedKeys.next()) {

                int runId = generatedKeys.getInt(1);

                if (runId > 0) {

                    statement = conn.prepareStatement(
                            "INSERT INTO LAP (RUN_ID, DURATION, TOTAL_DURATION) VALUES (?, ?, ?)"
                    );

                    // With JDBC's default auto-commit, each insert commits by itself, so an
                    // exception partway through keeps the run row and the laps written before it.
                    for (Lap lap : run.getLaps()) {

                        statement.setInt(1, runId);
                        statement.setLong(2, lap.getDuration());
                        statement.setLong(3, lap.getTotalDuration());

                        statement.executeUpdate();

                    }

                }

            }

        }

    }

    /**
     * This method loads the last saved run from database
     *
     * @return Last saved run, or <code>null</code> if there is none
     * @throws ClassNotFoundException
     * @throws SQLException
     */
    public static Run loadLastRun() throws ClassNotFoundException, SQLException {

        // 1. Prerequisites

        if (!tablesReady()) {

            createTables();

        }

        try (Connection conn = openConnection()) {

            // 2. Load the run

            PreparedStatement statement = conn.prepareStatement(
                    "SELECT * FROM RUN WHERE ID = (SELECT MAX(ID) FROM RUN)"
            );

            // IDs auto-increment, so MAX(ID) is the latest run; on an empty table the subquery
            // yields NULL, no row matches and null is returned.
            ResultSet resultSet = statement.executeQuery();

            if (!resultSet.next()) {

                return null;

            }

            Run result = new Run();

            result.setId(resultSet.getInt("id"));
            // DURATION is declared INT but read as long.
            result.setDuration(resultSet.getLong("duration"));
            result.setName(resultSet.getString("name"));

            // 3. Load all laps of the run

            statement = conn.prepareStatement(
                    "SELECT * FROM LAP WHERE RUN_ID = ?"
            );

            statement.setInt(1, result.getId());

            ResultSet lapResultSet = statement.executeQuery();

            while (lapResultSet.next()) {

                Lap lap = new Lap();

                lap.setId(lapResultSet.getInt("id"));
                lap.setDuration(lapResultSet.getLong("duration"));
                lap.setTotalDuration(lapResultSet.getLong("total_duration"));

                result.getLaps().add(lap);

            }

            return result;

        }

    }

    /**
     * Counts how many tables named RUN or LAP the schema lists and reports ready only for exactly
     * 2. The names are uppercase because H2 stores unquoted identifiers in uppercase.
     */
    private static boolean tablesReady() throws SQLException, ClassNotFoundException {

        try (Connection conn = openConnection()) {

            PreparedStatement stmnt = conn.prepareStatement(
                    "SELECT COUNT(*) AS C FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ? OR TABLE_NAME = ?");

            stmnt.setString(1, "RUN");
            stmnt.setString(2, "LAP");

            ResultSet resultSet = stmnt.executeQuery();

            if (resultSet.next()) {

                int count = resultSet.getInt("C");

                if (count == 2) {

                    return true;

                }

            }

            return false;

        }

    }

    /**
     * Each execute call sends a drop and a create separated by semicolons. The INT duration
     * columns hold at most 2,147,483,647 ms, about 24.8 days.
     */
    private static void createTables() throws ClassNotFoundException, SQLException {

        try (Connection conn = openConnection()) {

            StringBuilder sql = new StringBuilder();

            sql.append("DROP TABLE IF EXISTS RUN;");
            sql.append("CREATE TABLE RUN("
                    + "ID INT PRIMARY KEY AUTO_INCREMENT, "
                    + "NAME VARCHAR(255), "
                    + "DURATION INT"
                    + ");");

            Statement statement = conn.createStatement();

            statement.execute(sql.toString());

            sql = new StringBuilder();

            sql.append("DROP TABLE IF EXISTS LAP;");
            sql.append("CREATE TABLE LAP("
                    + "ID INT PRIMARY KEY AUTO_INCREMENT, "
                    + "RUN_ID INT, "
                    + "DURATION INT, "
                    + "TOTAL_DURATION INT"
                    + ");");

            statement.execute(sql.toString());

        }

    }

}
