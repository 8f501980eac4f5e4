package br.com.velvonor.ecf.aplicacao.helpers;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Base64;

/**
 * Conteúdo de um endereço "data:" (RFC 2397), como a imagem de captcha embutida na página:
 * data:[tipo][;base64],dados.
 */
public final class DataUri {

	private final String tipo;
	private final byte[] data;

	private DataUri(String tipo, byte[] data) {
		this.tipo = tipo;
		this.data = data;
	}

	/**
	 * Lê o endereço; dados sem ";base64" são texto codificado para URL, convertido em bytes no
	 * charset informado.
	 */
	public static DataUri parse(String uri, Charset charset) {
		if (uri == null || !uri.startsWith("data:") || uri.indexOf(',') < 0) {
			throw new IllegalArgumentException("Endereço data: inválido");
		}
		// The first comma ends the header, so commas inside the data stay in the data.
		int virgula = uri.indexOf(',');
		String cabecalho = uri.substring("data:".length(), virgula);
		String dados = uri.substring(virgula + 1);
		// ";base64" counts only as the last parameter of the header.
		boolean base64 = cabecalho.endsWith(";base64");
		String tipo = base64 ? cabecalho.substring(0, cabecalho.length() - ";base64".length()) : cabecalho;
		// The MIME decoder skips line breaks in the data; URL decoding turns '+' into a space.
		byte[] bytes = base64 ? Base64.getMimeDecoder().decode(dados) : URLDecoder.decode(dados, charset).getBytes(charset);
		// An empty type gets the RFC 2397 default.
		return new DataUri(tipo.isEmpty() ? "text/plain;charset=US-ASCII" : tipo, bytes);
	}

	public String getTipo() {
		return tipo;
	}

	public byte[] getData() {
		// The stored array itself is returned, not a copy.
		return data;
	}
}
