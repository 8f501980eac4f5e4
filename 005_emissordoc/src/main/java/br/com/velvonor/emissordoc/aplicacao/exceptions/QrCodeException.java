/*
 * Checked exception for QR code construction; montarQrCode uses the cause-taking constructor to
 * wrap encoding and image-writing errors under the fixed message.
 */
package br.com.velvonor.emissordoc.aplicacao.exceptions;

/**
 * The NFC-e QR code could not be built.
 */
public class QrCodeException extends Exception {

	private static final long serialVersionUID = 1965954602312163037L;

	public QrCodeException() {
		super("Não foi possível montar o QR Code da NFC-e.");
	}

	public QrCodeException(String mensagem) {
		super(mensagem);
	}

	public QrCodeException(Throwable cause) {
		super("Não foi possível montar o QR Code da NFC-e.", cause);
	}

}
