/*
 * Writes a D190 line summarising ICMS for a transport document. The record is built either from a
 * Cte issued by the company or from a received DocumentoFiscal that carries a linked Cte. Every
 * field getter checks isDocFiscal to pick its source, and getLinha appends the fields in order.
 * Through RegistroApuracaoSped the record also exposes the CFOP, the unformatted ICMS amount, a
 * null ST amount and the output/input flag.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.RegistroApuracaoSped;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.CstIcmsCteEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.DocumentoFiscal;

import java.math.BigDecimal;

// CTe
public class RegistroD190 extends Registro implements RegistroApuracaoSped {

	private Cte cte;
	private DocumentoFiscal doc;
	private boolean isDocFiscal = false;
	/**
	 * Set true only by the Cte constructor, so a record built from a DocumentoFiscal reports
	 * isSaida as false.
	 */
	private boolean isSaida = false;

	public RegistroD190(Cte cte) {
		this.isSaida = true;
		this.cte = cte;
	}

	/**
	 * The CST, rate, ICMS amount and base reduction are then read from doc.getCte(), so the
	 * document must have its Cte linked.
	 */
	public RegistroD190(DocumentoFiscal doc) {
		this.doc = doc;
		this.isDocFiscal = true;
	}

	/*
	 * [REG 03]
	 */
	private String getCSTIcms() {
		if (isDocFiscal) {
			// A Simples Nacional CST is reported as the ICMS_90 code, both here and in the Cte
			// branch below.
			if(doc.getCte().getCstIcms().equals(CstIcmsCteEnum.ICMS_SIMPLES_NACIONAL)) {
				return CstIcmsCteEnum.ICMS_90.getCodigo();
			}
			return doc.getCte().getCstIcms().getCodigo();

		}
		if (cte.getCstIcmsCte().equals(CstIcmsCteEnum.ICMS_SIMPLES_NACIONAL)) {
			return CstIcmsCteEnum.ICMS_90.getCodigo();
		}
		return cte.getCstIcmsCte().getCodigo();
	}

	/*
	 * [REG 04]
	 */
	@Override
	public String getCfop() {
		if (isDocFiscal) {
			// A received document uses the entry CFOP stored on the document, not the CFOP of its
			// Cte.
			return doc.getCfopEntrada();
		}
		return cte.getCfop().getCodigo();
	}

	/*
	 * [REG 05]
	 */
	private String getAliquotaIcms() {

		if (isDocFiscal) {
			// The rate comes from the linked Cte, while the operation value and the ICMS base come
			// from the document itself.
			return this.formatarValorDuasCasas(doc.getCte().getAliquotaIcms());
		}
		
		return this.formatarValorDuasCasas(cte.getAliquotaIcms());


	}

	/*
	 * [REG 06]
	 */
	private String getValorOperacao() {
		if (isDocFiscal) {
			return this.formatarValorDuasCasas(doc.getValorTotalDocumento());
		}

		return this.formatarValorDuasCasas(cte.getValorDoc());
	}

	/*
	 * [REG 07]
	 */
	private String getValorBCIcms() {

		if (isDocFiscal) {
			return this.formatarValorDuasCasas(doc.getBaseCalcIcms());
		}

		return this.formatarValorDuasCasas(cte.getValorBcIcms());
	}

	/*
	 * [REG 08]
	 */
	@Override
	public BigDecimal getValorIcms() {

		if (isDocFiscal) {
			// Returned unformatted for the interface; getLinha applies the two-decimal formatting.
			return doc.getCte().getValorIcms();
		}

		return cte.getValorIcms();
	}

	/*
	 * [REG 09]
	 */
	private String getReduBC() {

		if (isDocFiscal) {

			// A received document fills the reduction field only for CST 20 and 90, whose base can
			// be reduced; a direct Cte always formats the percentage.
			if (!doc.getCte().getCstIcms().equals(CstIcmsCteEnum.ICMS_20) && !doc.getCte().getCstIcms().equals(CstIcmsCteEnum.ICMS_90)) {
				return "";
			} else {
				return this.formatarValorDuasCasas(doc.getCte().getPercRedBcIcms());
			}
		}

		return this.formatarValorDuasCasas(cte.getPercRedBcIcms());
	}

	/*
	 * [REG 10]
	 */
	private String getOBS() {
		return "";
	}

	@Override
	public String getLinha() {

		this.append(this.getRegistro());
		this.append(this.preencherZero(this.getCSTIcms(), 3));
		this.append(this.getCfop());
		this.append(this.getAliquotaIcms());
		this.append(this.getValorOperacao());
		this.append(this.getValorBCIcms());
		this.append(this.formatarValorDuasCasas(this.getValorIcms()));
		this.append(this.getReduBC());
		this.append(this.getOBS());
		return this.getLinhaResultado().toString();

	}

	@Override
	public BigDecimal getValorIcmsST() {
		return null;
	}

	@Override
	public boolean isSaida() {
		return this.isSaida;
	}

}
