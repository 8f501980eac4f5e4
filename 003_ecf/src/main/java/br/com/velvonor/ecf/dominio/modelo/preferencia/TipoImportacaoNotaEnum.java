/*
 * Lists the invoice import methods, each with a display label and a flag saying whether it needs a
 * certificate; the whole type is marked deprecated.
 */
package br.com.velvonor.ecf.dominio.modelo.preferencia;

import com.google.common.collect.Lists;

import java.util.List;

@Deprecated
public enum TipoImportacaoNotaEnum {
	
	DOWNLOAD_XML("Download do XML", true), CAPTCHA_GOOGLE("Captcha (Google)", false), CAPTCHA("Captcha (modelo antigo)", false);
	
	private String descricao;
	private boolean exigeCertificado;
	
	private TipoImportacaoNotaEnum(String descricao, boolean exigeCertificado) {
		this.descricao = descricao;
		this.exigeCertificado = exigeCertificado;
	}

	public String getDescricao() {
		return descricao;
	}

	public boolean isExigeCertificado() {
		return exigeCertificado;
	}
	
	/**
	 * Calls equals on the argument, so a null argument throws NullPointerException.
	 */
	public static boolean isDownloadXml(TipoImportacaoNotaEnum tipoImportacao) {
		return tipoImportacao.equals(DOWNLOAD_XML);
	}

	/**
	 * Collects the constants that need no certificate into a new mutable list, in declaration
	 * order; it currently holds CAPTCHA_GOOGLE, then CAPTCHA.
	 */
	public static List<TipoImportacaoNotaEnum> getTipoImportacaoSemCertificado() {
		List<TipoImportacaoNotaEnum> tipos = Lists.newArrayList();
		for (TipoImportacaoNotaEnum tipo : values()) {
			if(!tipo.isExigeCertificado()) {
				tipos.add(tipo);
			}
		}
		return tipos;
	}
	
}
