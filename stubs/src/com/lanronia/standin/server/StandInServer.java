/*
 * Stand-in database servers: an H2 TCP server on localhost that holds the stand-in databases (one
 * per server type, seeded by the stand-in driver on first use). With --workload, it also runs a
 * workload on each given stand-in URL.
 *
 *   java com.lanronia.standin.server.StandInServer <port> <folder> [--workload <url>...]
 */
package com.lanronia.standin.server;

import java.sql.SQLException;

import org.h2.tools.Server;

public class StandInServer {

	public static void main(String[] args) throws Exception {
		Server server = Server.createTcpServer("-tcpPort", args[0], "-baseDir", args[1], "-ifNotExists").start();
		System.out.println("Stand-in server on port " + server.getPort());
		Class.forName(StandInDriver.class.getName());
		for (int i = 2; i < args.length; i++) {
			if (!args[i].equals("--workload")) {
				startWorkload(args[i]);
			}
		}
		Thread.currentThread().join();
	}

	private static void startWorkload(String url) {
		// a stand-in whose database is not seeded yet is retried until it is
		for (int attempt = 0; attempt < 10; attempt++) {
			try {
				new Workload(url, "sa", "");
				System.out.println("Workload on " + url);
				return;
			} catch (SQLException e) {
				System.out.println("Workload on " + url + " failed: " + e.getMessage());
			}
		}
	}
}
