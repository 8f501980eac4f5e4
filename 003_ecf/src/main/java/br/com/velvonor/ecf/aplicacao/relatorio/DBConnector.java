/*
 * Opens a new PostgreSQL JDBC connection on each call, using the db.url, db.usuario and db.senha
 * properties. The private constructor throws, so the class is never instantiated, even through
 * reflection.
 */
package br.com.velvonor.ecf.aplicacao.relatorio;

import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.log4j.Logger;
import org.postgresql.Driver;

public class DBConnector {
	
	private static Connection conexao = null;

	private DBConnector() {
		throw new IllegalStateException("Utility class");
	}

	public static Connection getConnection() {
		try {
			// Loads and instantiates the PostgreSQL driver by name so that DriverManager can find
			// it before connecting.
			Class.forName(Driver.class.getCanonicalName()).newInstance();
			String url = PropertiesHelper.getProperty("db.url");
			String usuario = PropertiesHelper.getProperty("db.usuario");
			String senha = PropertiesHelper.getProperty("db.senha");
			// Each call replaces the static field with a new connection. The caller receives it
			// and owns closing it.
			conexao = DriverManager.getConnection(url, usuario, senha);
		} catch (Exception e) {
			// On failure the error is logged and rethrown as an unchecked exception.
			Logger.getLogger(DBConnector.class).error("Erro ao obter a conexao com o banco de dados.", e);
			throw new IllegalStateException("Erro ao obter a conexao com o banco de dados.", e);
		}
		return conexao;
	}

}
