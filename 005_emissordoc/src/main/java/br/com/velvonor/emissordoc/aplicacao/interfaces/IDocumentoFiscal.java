/*
 * Read-only view of a fiscal document: series, number, issue date, access key, model and
 * environment, the emitente and destinatario parties, the change value, and a list whose elements
 * may be any subtype of IFormaPagamentoDocumentoFiscal.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces;

import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IFormaPagamentoDocumentoFiscal;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public interface IDocumentoFiscal {

    Integer getSerie();

    Long getNumero();

    Date getDataEmissao();

    String getChaveAcesso();

    IPessoaDocumentoFiscal getEmitente();

    IPessoaDocumentoFiscal getDestinatario();

    String getModelo();

    AmbienteEnum getTipoAmbiente();

    BigDecimal getValorTroco();

    List<? extends IFormaPagamentoDocumentoFiscal> getFormasPagamentos();
}
