/*
 * Declares the signing contract for outgoing NFS-e requests. Each request kind has its own method,
 * which takes the request object, an ICertificadoDigital and a password and returns the signed
 * result. assinarXml is the lower-level step: it works on a DOM Document with objects already
 * built from the javax.xml.crypto.dsig API, such as the factory, the transforms, a PrivateKey and
 * KeyInfo. It declares none of the certificate exceptions, since the key material reaches it
 * already resolved.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces;

import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.RecepcionarLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.services.exceptions.AssinaturaXmlEmissorNfseException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.CertificadoInvalidoException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.NoCertificateException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.NullPrivateKeyEntryException;
import br.com.velvonor.emissornfse.shared.ICertificadoDigital;

import java.io.IOException;
import java.security.PrivateKey;
import java.util.List;

import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;

import org.w3c.dom.Document;

public interface IAssinador {

	/**
	 * Only this method has a fixed return type. The other assinar* methods return a generic T,
	 * which is inferred from the caller's target type. Nothing checks that T at compile time, so a
	 * wrong target type fails with ClassCastException where the result is assigned.
	 */
	public RecepcionarLoteRpsEnvio assinarEnviNFSe (RecepcionarLoteRpsEnvio objeto, final ICertificadoDigital certificado, final String senha) throws AssinaturaXmlEmissorNfseException, NullPrivateKeyEntryException, CertificadoInvalidoException, NoCertificateException ;
	public <T> T assinarConsultaSituacaoLoteRps(final IConsultarSituacaoLoteRpsEnvio documento,final ICertificadoDigital certificado,  String senha) throws IOException, AssinaturaXmlEmissorNfseException, NoCertificateException, CertificadoInvalidoException, NullPrivateKeyEntryException ;
	public <T> T assinarConsultaLoteRps(final IConsultarLoteRpsEnvio documento, final ICertificadoDigital certificado, final String senha) throws IOException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NoCertificateException, NullPrivateKeyEntryException ;
	public <T> T assinarCancelamentoNfse(final ICancelarNfseEnvio documento, final ICertificadoDigital certificado, final String senha) throws IOException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NoCertificateException, NullPrivateKeyEntryException ;
	public <T> T assinarConsultaNfseRps(final IConsultarNfsePorRpsEnvio documento, final ICertificadoDigital certificado, final String senha) throws IOException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NoCertificateException, NullPrivateKeyEntryException ;
	public <T> T assinarConsultaNfse(final IConsultarNfseEnvio objeto, final ICertificadoDigital certificadoDigital, final String senha) throws IOException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NoCertificateException, NullPrivateKeyEntryException ;

	/**
	 * tagReferencia is a String naming the element the signature refers to. base64coded and obj
	 * are passed through as given.
	 */
	public void assinarXml (XMLSignatureFactory fac, List<Transform> transformList, PrivateKey privateKey, KeyInfo ki, Document doc, byte[] base64coded, Object obj, String tagReferencia) throws IOException, AssinaturaXmlEmissorNfseException;
}
