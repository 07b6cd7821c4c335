/*
 * Runs DBConnection against in-memory H2 databases in three ways: directly with an encoded
 * password, through the library settings, and through a JNDI name. The direct and settings forms
 * are expected to throw on a rejected login with code 28000. The JNDI form returns null instead of
 * throwing.
 */
package com.quadalix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

public class DBConnectionTest {

    private static final String URL = "jdbc:h2:mem:direct;MODE=Oracle;DB_CLOSE_DELAY=-1";

    @Test
    public void connectsWithTheDecodedPasswordAndThrowsForAWrongOne() throws Exception {
        // getConnection takes the password encoded and decodes it itself. The first connection
        // creates the database with password pw, so the second, which uses another password, must
        // throw.
        String password = PasswordService.getInstance().encode("pw");
        DBConnection db = new DBConnection();
        try (Connection con = db.getConnection("org.h2.Driver", URL, "sa", password)) {
            assertNotNull(con);
            db.getConnection("org.h2.Driver", URL, "sa", PasswordService.getInstance().encode("other"));
            fail();
        } catch (SQLException e) {
            assertEquals(28000, e.getErrorCode());
        }
    }

    @Test
    public void connectsWithTheSettingsAndThrowsWhenTheyFail() throws Exception {
        try (Connection con = new DBConnection().getConnection();
             ResultSet rs = con.createStatement().executeQuery("select user from dual")) {
            rs.next();
            assertEquals("QUADALIX", rs.getString(1));
            // Changing the password makes the next settings-based connection fail. The finally
            // block restores it so that later runs can still log in.
            con.createStatement().execute("alter user quadalix set password 'changed'");
            try {
                new DBConnection().getConnection();
                fail();
            } catch (SQLException e) {
                assertEquals(28000, e.getErrorCode());
            } finally {
                con.createStatement().execute("alter user quadalix set password 'quadalix'");
            }
        }
    }

    @Test(timeout = 10000)
    public void connectsThroughJndiAndGivesNullForAnUnboundNameOrAFailingDatabase() throws Exception {
        // These properties let InitialContext work outside a container. Each parent context has to
        // exist before a name can be bound under java:comp/env.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.apache.naming.java.javaURLContextFactory");
        System.setProperty(Context.URL_PKG_PREFIXES, "org.apache.naming");
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL("jdbc:h2:mem:jndi;MODE=Oracle;DB_CLOSE_DELAY=-1");
        InitialContext ctx = new InitialContext();
        ctx.createSubcontext("java:");
        ctx.createSubcontext("java:comp");
        ctx.createSubcontext("java:comp/env");
        ctx.bind("java:comp/env/quadalixDS", ds);
        // Without Oracle mode the test query finds no sysdate.
        JdbcDataSource plain = new JdbcDataSource();
        plain.setURL("jdbc:h2:mem:plain;DB_CLOSE_DELAY=-1");
        ctx.bind("java:comp/env/plainDS", plain);

        // getConnection(name) looks the name up under java:comp/env, and the catalog is the
        // database name as H2 reports it for the jndi URL.
        try (Connection con = new DBConnection().getConnection("quadalixDS")) {
            assertEquals("JNDI", con.getCatalog());
        }
        assertNull(new DBConnection().getConnection("missingDS"));
        try (Connection con = plain.getConnection()) {
            // The test's own session is open beforehand, so a count of one session afterwards
            // shows that DBConnection closed the connection whose test query failed.
            assertNull(new DBConnection().getConnection("plainDS"));
            ResultSet rs = con.createStatement().executeQuery("select count(*) from information_schema.sessions");
            rs.next();
            assertEquals(1, rs.getInt(1));
        }
    }
}
