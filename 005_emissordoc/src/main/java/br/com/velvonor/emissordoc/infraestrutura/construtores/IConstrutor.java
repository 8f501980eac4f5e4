/*
 * Declares the builder contract that turns lot, document, cancellation, voiding, correction and
 * recipient-manifestation inputs into request payloads for the fiscal web services. The
 * consultation methods return a String and may throw JAXBException, while the manifestation event
 * returns a TEnvEvento.
 */
package br.com.velvonor.emissordoc.infraestrutura.construtores;

import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IInutilizacaoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.ILote;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IManifestacaoDestinatario;
import br.com.velvonor.emissordoc.dominio.modelo.compartilhado.cartacorrecao.TEnvEvento;

import javax.xml.bind.JAXBException;

public interface IConstrutor {

	/**
	 * The generic result type comes from the caller's assignment and is not checked here, so a
	 * mismatched target type fails only with a ClassCastException at the call site.
	 */
	public abstract <T> T getEnviarLoteDocumentosFiscais(ILote lote);

	public abstract <T> T getEnviarDocumentoFiscal(IDocumentoFiscal documentoFiscal);

	public abstract String getConsultarRecebimentoLoteDocumento(ILote lote) throws JAXBException;

	public abstract String getConsultaSituacaoDocumentoFiscal(IDocumentoFiscal documentoFiscal) throws JAXBException;

	public abstract String getConsultarDisponibilidadeWebservice(AmbienteEnum ambiente) throws JAXBException;

	public abstract <T> T getCancelamentoDocumentoFiscal(IDocumentoFiscal documentoFiscal, String justificativa,
			String protocolo);

	public abstract <T> T getInutilizarDocumentoFiscal(IInutilizacaoDocumentoFiscal inutilizacao);

	public abstract <T> T getEventoCartaCorrecao(IDocumentoFiscal documentoFiscal, String correcao, String protocolo);
	
	public abstract TEnvEvento getEventoManifestacaoDestinatario(IManifestacaoDestinatario manifestacao);

}
