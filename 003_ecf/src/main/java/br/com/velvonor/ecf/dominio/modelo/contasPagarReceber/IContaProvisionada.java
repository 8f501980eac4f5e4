/*
 * Gives a common read-only view of an entry in the provisioned-accounts listings: identity, type,
 * dates, amounts with interest, fine and card machine fees, and due-date status with its display
 * colour. ContasAgrupadas implements it and returns null for the per-entry fields a group lacks.
 */
package br.com.velvonor.ecf.dominio.modelo.contasPagarReceber;

import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.origem.Origem;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.graphics.Color;

public interface IContaProvisionada {

	Long getNumeroDocumento();

	PagarReceberEnum getTipo();

	GrupoDespesaReceita getGrupoDespesaReceita();

	Date getDataVencimento();

	/**
	 * For ContasAgrupadas this is the settlement date.
	 */
	Date getDataPagamento();

	Long getNumeroDocumentoOrigem();

	ClienteFornecedor getClienteFornecedor();

	BigDecimal getValor();

	/**
	 * In ContasAgrupadas this is the entries' total plus interest and fine, minus the combined
	 * machine fee.
	 */
	BigDecimal getValorTotalJurosMulta();

	Integer getNrParcela();

	Natureza getNatureza();

	Origem getOrigem();

	String getObservacao();

	ContaPagarReceber getContaOrigemReparcelamento();

	Date getDataEmissaoDocumento();

	String getNossoNumero();

	Log getLog();

	/**
	 * Returns the entries under this item; ContasAgrupadas queries them anew on each call.
	 */
	public List<ContaPagarReceber> getChildrens();

	public Color getColorVencto();

	public boolean isVencida();

	public boolean isVencendo();

	public BigDecimal getJuros();

	public BigDecimal getMulta();

	public BigDecimal getValorTotalTaxaMaquina();

	public BigDecimal getValorTaxaMaquina();
	public BigDecimal getValorTaxaAntecipacaoMaquina();

}
