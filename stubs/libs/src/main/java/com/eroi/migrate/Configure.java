/*
 * Stand-in for migrate4j's com.eroi.migrate.Configure (no registry serves migrate4j): the
 * connection whose table "version" holds the version reached, and the package of the migrations
 * that Engine.migrate runs.
 */
package com.eroi.migrate;

import java.sql.Connection;

public class Configure {

	static Connection conexao;
	static String pacoteMigracoes;

	public static void configure(Connection connection, String migrationsPackage) {
		conexao = connection;
		pacoteMigracoes = migrationsPackage;
	}
}
