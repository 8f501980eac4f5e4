/*
 * Stand-in for migrate4j's com.eroi.migrate.Engine (no registry serves migrate4j): runs up() of
 * Migration_<n> of the configured package for n = version + 1, version + 2, ... in order, until a
 * number has no class, writing each number reached into the table "version" (created with version 0
 * when missing). Classes are looked up through the thread's context class loader, so inside OSGi
 * the bundle that calls migrate() provides them.
 */
package com.eroi.migrate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Engine {

	public static void migrate() {
		Connection conexao = Configure.conexao;
		try {
			int versao = versaoAtual(conexao);
			Class<?> classe;
			while ((classe = localizar(Configure.pacoteMigracoes + ".Migration_" + (versao + 1))) != null) {
				Migration migracao = (Migration) classe.getDeclaredConstructor().newInstance();
				migracao.up();
				versao++;
				gravarVersao(conexao, versao);
			}
		} catch (SQLException | ReflectiveOperationException e) {
			throw new IllegalStateException("Falha na migração do banco de dados: " + e.getMessage(), e);
		}
	}

	private static int versaoAtual(Connection conexao) throws SQLException {
		try (Statement comando = conexao.createStatement()) {
			comando.execute("create table if not exists version (version int primary key)");
			try (ResultSet resultado = comando.executeQuery("select max(version) from version")) {
				if (resultado.next() && resultado.getObject(1) != null) {
					return resultado.getInt(1);
				}
			}
			comando.execute("insert into version values (0)");
		}
		confirmar(conexao);
		return 0;
	}

	private static void gravarVersao(Connection conexao, int versao) throws SQLException {
		try (PreparedStatement comando = conexao.prepareStatement("update version set version = ?")) {
			comando.setInt(1, versao);
			comando.executeUpdate();
		}
		confirmar(conexao);
	}

	private static void confirmar(Connection conexao) throws SQLException {
		if (!conexao.getAutoCommit()) {
			conexao.commit();
		}
	}

	private static Class<?> localizar(String nome) {
		ClassLoader contexto = Thread.currentThread().getContextClassLoader();
		for (ClassLoader carregador : new ClassLoader[] { contexto, Engine.class.getClassLoader() }) {
			if (carregador == null) {
				continue;
			}
			try {
				return Class.forName(nome, true, carregador);
			} catch (ClassNotFoundException e) {
				continue;
			}
		}
		return null;
	}
}
