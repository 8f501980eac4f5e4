package br.com.velvonor.importacao.web.model.nfe;

/**
 * NF-e completa (modelo 55) lida de um XML de nota processada.
 */
public class NotaFiscal extends br.com.velvonor.importacao.web.model.nfe.common.NotaFiscal {
}
