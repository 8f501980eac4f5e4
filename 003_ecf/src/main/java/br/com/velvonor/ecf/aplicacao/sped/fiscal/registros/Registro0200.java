/*
 * Builds the item line for one Produto, using a unit code supplied by the caller. The constructor
 * looks up NCM tax parameters through TributacaoPorNCMService unless the commercial unit is
 * "SERVICO". getLinha appends identification, barcode, unit, type, NCM, exception, genus, rate and
 * CEST fields, with missing values written as empty text.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.services.TributacaoPorNCMService;
import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.math.BigDecimal;

public class Registro0200 extends Registro {

	private TributacaoPorNCM parametroNCM;
	private Produto produto;
	private String medidaID;

	public Registro0200(Produto item, String medidaID) {

		this.produto = item;
		this.medidaID = medidaID;

		// equals is called on the commercial unit, so a product without one throws
		// NullPointerException during construction.
		this.parametroNCM = ((item.getUnidadeComercial().equals("SERVICO")) ? (null)
				: ((new TributacaoPorNCMService()).getByNcm(this.produto.getNcm(), null)));
	}

	public String getCodigoIdentificacao() {
		return this.produto.getCodigoInterno();
	}

	public String getDescricao() {
		return this.produto.getDescricao().trim();
	}

	public String getCodigoBarra() {
		return this.produto.getEanComercial() == null?"":this.produto.getEanComercial();
	}

	public String getCodigoAnteriorItem() {
		return "";
	}

	public String getUnidadeMedida() {
		return this.medidaID;
	}

	public String getTipoItem() {
		return this.produto.getTipoItem() == null?"":this.produto.getTipoItem().getCodigo();
	}

	public String getCodigoNCM() {
		return this.produto.getNcm() == null? "":this.produto.getNcm();
	}

	public String getCodigoExIPI() {
		if (this.produto.getNumeroExcecao() != null) {
			// The IPI exception code is kept only when it has at most 2 characters, e.g. "01" is
			// written but "001" becomes "".
			return (this.produto.getNumeroExcecao().length() > 2 ? ""
					: this.produto.getNumeroExcecao());
		}
		return "";
	}

	public String getCodigoGenero() {
		// The genus is the first two characters of the NCM, e.g. "84713012" gives "84". An NCM
		// shorter than 2 characters throws StringIndexOutOfBoundsException.
		return this.produto.getNcm() == null?"":this.produto.getNcm().substring(0, 2);
	}

	public String getCodigoServicoLST() {
		return "";
	}

	public BigDecimal getAliquotaICMS() {
		// Always null, so the ICMS rate field is always formatted from null at getLinha.
		return null;
	}

	public String getCest() {
		return this.produto.getCest() == null?"":this.produto.getCest();
	}

	@Override
	public String getLinha() {
		
		append(getRegistro());
		append(getCodigoIdentificacao());
		append(getDescricao());
		append(getCodigoBarra());
		append(getCodigoAnteriorItem());
		append(getUnidadeMedida());
		// Item type and genus are padded to 2 characters with preencherZero. An empty value from a
		// missing type or NCM is padded too.
		append(preencherZero(getTipoItem(), 2));
		append(getCodigoNCM());
		append(getCodigoExIPI());
		append(preencherZero(getCodigoGenero(), 2));
		append(getCodigoServicoLST());
		append(formatarValorDuasCasas(getAliquotaICMS()));
		append(getCest());

		return getLinhaResultado().toString();
	}
}
