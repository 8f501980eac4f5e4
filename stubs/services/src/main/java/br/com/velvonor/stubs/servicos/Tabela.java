/*
 * A table shipped with the stand-ins (enderecos.tsv, empresas.tsv): tab-separated lines keyed by their
 * first column, '#' lines are comments.
 */
package br.com.velvonor.stubs.servicos;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads a UTF-8 classpath resource into a map keyed by the first column, where a repeated key
 * keeps its last line.
 */
final class Tabela {

	private Tabela() {
	}

	static Map<String, String[]> ler(String recurso) {
		Map<String, String[]> linhas = new HashMap<>();
		try (BufferedReader leitor = new BufferedReader(new InputStreamReader(Tabela.class.getResourceAsStream(recurso), StandardCharsets.UTF_8))) {
			for (String linha = leitor.readLine(); linha != null; linha = leitor.readLine()) {
				if (!linha.isBlank() && !linha.startsWith("#")) {
					String[] colunas = linha.split("\t", -1);
					linhas.put(colunas[0], colunas);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return linhas;
	}
}
