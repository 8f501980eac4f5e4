package br.com.velvonor.emissornfse.shared;

/**
 * Interface para o wrapper do certificado
 */
public interface ICertificadoDigital {

	/**
	 * Raw certificate content; getSenha supplies the password used to open it.
	 */
	byte[] getBytes();
	String getSenha();
	boolean isCertificadoCartao();
	String getNomeArquivo();
	String getAlias();
}
