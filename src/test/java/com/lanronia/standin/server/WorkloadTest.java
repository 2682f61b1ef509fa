/*
 * Starts the sybase workload and a connection from StandIn and waits ten seconds. It then polls
 * STANDIN_ACTIVITY ten times for rows whose SQL_TEXT is Workload.CPU, to show that the CPU
 * statement is still running.
 */
package com.lanronia.standin.server;

import static org.junit.Assert.assertTrue;

import com.lanronia.sqlfocus.core.StandIn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/** What the stand-in's workload has to keep doing for a profile to see it. */
public class WorkloadTest {

	@Test
	public void aStatementStillRunsLongAfterTheDataStoppedChanging() throws Exception {
		try (Workload workload = StandIn.workload("sybase");
				Connection connection = StandIn.connection("sybase");
				PreparedStatement active = connection.prepareStatement("SELECT COUNT(*) FROM STANDIN_ACTIVITY WHERE SQL_TEXT = ?")) {
			active.setString(1, Workload.CPU);
			Thread.sleep(10000);
			int running = 0;
			for (int i = 0; i < 10; i++, Thread.sleep(200)) {
				try (ResultSet rows = active.executeQuery()) {
					rows.next();
					running += rows.getInt(1);
				}
			}
			// Each poll adds its whole COUNT(*), so the threshold of 5 applies to the summed
			// count, not to the number of polls that saw a row.
			assertTrue(running + " of 10", running >= 5);
		}
	}
}
