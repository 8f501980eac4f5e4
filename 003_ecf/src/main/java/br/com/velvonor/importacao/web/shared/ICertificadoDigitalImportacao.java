package br.com.velvonor.importacao.web.shared;

/**
 * Certificado digital A1 (PKCS#12) usado na conexão com a SEFAZ para baixar documentos.
 */
public interface ICertificadoDigitalImportacao {

	/**
	 * The PKCS#12 file as bytes; getSenha opens it.
	 */
	byte[] getBytes();

	String getSenha();
}
