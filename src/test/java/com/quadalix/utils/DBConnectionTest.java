package com.quadalix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

public class DBConnectionTest {

    private static final String URL = "jdbc:h2:mem:direct;MODE=Oracle;DB_CLOSE_DELAY=-1";

    @Test
    public void connectsWithTheDecodedPasswordAndGivesNullForAWrongOne() throws Exception {
        String password = PasswordService.getInstance().encode("pw");
        try (Connection con = new DBConnection().getConnection("org.h2.Driver", URL, "sa", password)) {
            assertNotNull(con);
        }
        assertNull(new DBConnection().getConnection("org.h2.Driver", URL, "sa", PasswordService.getInstance().encode("other")));
    }

    @Test
    public void connectsWithTheSettings() throws Exception {
        try (Connection con = new DBConnection().getConnection();
             ResultSet rs = con.createStatement().executeQuery("select user from dual")) {
            rs.next();
            assertEquals("QUADALIX", rs.getString(1));
        }
    }

    @Test
    public void connectsThroughJndiAndGivesNullForAnUnboundName() throws Exception {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.apache.naming.java.javaURLContextFactory");
        System.setProperty(Context.URL_PKG_PREFIXES, "org.apache.naming");
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL("jdbc:h2:mem:jndi;MODE=Oracle;DB_CLOSE_DELAY=-1");
        InitialContext ctx = new InitialContext();
        ctx.createSubcontext("java:");
        ctx.createSubcontext("java:comp");
        ctx.createSubcontext("java:comp/env");
        ctx.bind("java:comp/env/quadalixDS", ds);

        try (Connection con = new DBConnection().getConnection("quadalixDS")) {
            assertEquals("JNDI", con.getCatalog());
        }
        assertNull(new DBConnection().getConnection("missingDS"));
    }
}
