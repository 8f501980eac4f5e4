/*
 * Checked exception for a failed SOAP envelope step; the default and cause-taking constructors
 * share one fixed message, so the cause carries the detail.
 */
package br.com.velvonor.emissordoc.aplicacao.exceptions;

/**
 * Wrapping an XML document in its SOAP envelope failed.
 */
public class EnvelopXmlException extends Exception {

	private static final long serialVersionUID = 5531932065696120430L;

	public EnvelopXmlException() {
		super("Ocorreu um erro ao envelopar o XML.");
	}

	public EnvelopXmlException(String mensagem) {
		super(mensagem);
	}

	public EnvelopXmlException(Throwable cause) {
		super("Ocorreu um erro ao envelopar o XML.", cause);
	}

}
