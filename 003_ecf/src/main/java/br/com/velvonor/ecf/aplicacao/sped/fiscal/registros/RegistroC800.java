/*
 * Renders one line for a SAT coupon (CupomFiscal). The situation field comes from the coupon's
 * return code. When that code is "07000", the constructor sets isCancelado, and from then on the
 * date, value, recipient and tax getters return null. The model, situation, number, equipment
 * serial and access key are still emitted. getLinha appends 17 fields in fixed order.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.aplicacao.sped.helper.SpedHelper;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;

public class RegistroC800 extends Registro {

	private CupomFiscal sat;
	private boolean isCancelado;

	public RegistroC800(CupomFiscal sat){
		this.sat = sat;
		// Set once here, so a later change to the coupon's return code is not reflected. The null
		// check keeps a coupon with no return code counted as not cancelled.
		this.isCancelado = sat.getCodigoRetornoSat() != null && sat.getCodigoRetornoSat().equals("07000");
	}

	private String getModeloDoc() {
		return sat.getModelo();
	}

	private String getSituacaoDoc() {
		// "06000" maps to "00", "07000" maps to "02", and any other or null code gives an empty
		// situation.
		if(sat.getCodigoRetornoSat() != null && sat.getCodigoRetornoSat().equals("06000")){
			return "00";
		} else if(sat.getCodigoRetornoSat() != null && sat.getCodigoRetornoSat().equals("07000")){
			return "02";
		}
		return "";
	}

	private String getnumeroEcfSAT() {
		// Calls toString directly, so the coupon number must be non-null.
		return sat.getNumero().toString();
	}

	private String getDataEmissao() {
		if(isCancelado) {
			return null;
		}
		return formatarDiaMesAno(sat.getDataEmissao());
	}

	private String getValorTotalSat() {
		if(isCancelado) {
			return null;
		}
		// The total is the coupon total plus its discount; for example, 90.00 plus 10.00 gives
		// "100.00". Both values must be non-null for add to succeed.
		return formatarValorDuasCasas(sat.getValorTotalCupom().add(sat.getValorDesconto()));
	}

	private String getValorPis() {
		if(isCancelado) {
			return null;
		}
		return formatarValorDuasCasas(sat.getValorPis());
	}

	private String getValorCofins() {
		if(isCancelado) {
			return null;
		}
		return formatarValorDuasCasas(sat.getValorCofins());
	}

	private String getCpfCnpjDestinatario() {
		if(isCancelado) {
			return null;
		}
		// An explicit recipient CPF takes precedence. Otherwise the recipient entity's CPF/CNPJ is
		// used, and with neither present the field is empty rather than null.
		if(sat.getCpfDestinatario() != null){
			return sat.getCpfDestinatario();
		} else if(sat.getDestinatario() != null){
			return sat.getDestinatario().getCpfCnpj();
		}
		return "";
	}

	private String getNumeroEqSat() {
		return sat.getNumeroSerieSAT();
	}

	private String getChaveECF() {
		return sat.getChaveAcesso();
	}

	private String getValorDesconto() {
		if(isCancelado) {
			return null;
		}
		return formatarValorDuasCasas(sat.getValorDesconto());
	}

	private String getValorTotalMercadoriaServico() {
		if(isCancelado) {
			return null;
		}
		// The goods total comes from SpedHelper.getTotalMercadoriasSAT rather than from a coupon
		// field.
		return formatarValorDuasCasas(SpedHelper.getTotalMercadoriasSAT(sat));
	}

	private String getValorOutrasDespesas() {
		if(isCancelado) {
			return null;
		}
		return formatarValorDuasCasas(sat.getValorOutrasDespesas());
	}

	private String getValorIcms() {
		if(isCancelado) {
			return null;
		}
		return formatarValorDuasCasas(sat.getValorIcms());
	}

	private String getValorPisST() {
		if(isCancelado) {
			return null;
		}
		return formatarValorDuasCasas(sat.getValorPisSt());
	}

	private String getValorCofinsST() {
		if(isCancelado) {
			return null;
		}
		return formatarValorDuasCasas(sat.getValorCofinsSt());
	}

	@Override
	public String getLinha() {
		append(getRegistro());
		append(getModeloDoc());
		append(getSituacaoDoc());
		append(getnumeroEcfSAT());
		append(getDataEmissao());
		append(getValorTotalSat());
		append(getValorPis());
		append(getValorCofins());
		append(getCpfCnpjDestinatario());
		append(getNumeroEqSat());
		append(getChaveECF());
		append(getValorDesconto());
		append(getValorTotalMercadoriaServico());
		append(getValorOutrasDespesas());
		append(getValorIcms());
		append(getValorPisST());
		append(getValorCofinsST());
		return getLinhaResultado().toString();
	}
}
