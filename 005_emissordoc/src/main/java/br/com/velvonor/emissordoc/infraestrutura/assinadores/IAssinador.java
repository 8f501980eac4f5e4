/*
 * Contract for signing the four NF-e message kinds. Each method takes its message as Object for
 * the implementation to cast; three return a signed object of a caller-chosen type and one returns
 * XML text.
 */
package br.com.velvonor.emissordoc.infraestrutura.assinadores;

import br.com.velvonor.emissordoc.aplicacao.exceptions.AssinarXMLException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.CertificadoInvalidoException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.QrCodeException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.ICertificadoDigitalDocumentoFiscal;

/**
 * T is inferred at each call site, so a returned object of another type fails with
 * ClassCastException at the assignment.
 */
public interface IAssinador {

	<T> T assinarEnvioDocumento(Object enviNFe, ICertificadoDigitalDocumentoFiscal certificado, String cscTokenId) throws AssinarXMLException, NoCertificateException, CertificadoInvalidoException, QrCodeException;
	<T> T assinarCancelamento(Object cancNFe, ICertificadoDigitalDocumentoFiscal certificado) throws AssinarXMLException, NoCertificateException, CertificadoInvalidoException;
	<T> T assinarInutilizacao(Object inutNFe, ICertificadoDigitalDocumentoFiscal certificado) throws AssinarXMLException, NoCertificateException, CertificadoInvalidoException;
	/**
	 * Returns signed XML text rather than an object.
	 */
	String assinarEvento(Object envEvento, ICertificadoDigitalDocumentoFiscal certificado) throws AssinarXMLException, NoCertificateException, CertificadoInvalidoException;

}
