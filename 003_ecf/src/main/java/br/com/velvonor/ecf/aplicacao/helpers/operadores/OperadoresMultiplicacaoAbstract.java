/*
 * Splits a typed entry such as "3*789" or "3x789" into a quantity and a product or service code,
 * using the logged company's preference to choose which separator counts. verificarOperadores
 * removes spaces, hands the entry to verificarOperadorAsterisco and/or verificarOperadorX, which
 * write the shared fields quantidadeString and codigoIntero, then validates them. When no
 * separator matched, the whole entry becomes the code and the quantity becomes "0". The warning
 * for an empty code reads produtoOuServico, so setProdutoOuServico must be called first.
 */
package br.com.velvonor.ecf.aplicacao.helpers.operadores;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.AdicionalProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ServicoService;
import br.com.velvonor.ecf.aplicacao.utils.Pair;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;

import java.math.BigDecimal;

public class OperadoresMultiplicacaoAbstract {
	
	/**
	 * Set by the parsers and read by verificarOperadores; not cleared between calls, only
	 * overwritten when a separator is found.
	 */
	protected String codigoIntero;
	protected String quantidadeString;
	
	
	public enum StringProdutoServicoEnum {
		PRODUTO("Produto"),
		SERVICO("Serviço");
		
		/**
		 * Used in the empty-code warning in verificarOperadores.
		 */
		String descricao;
		
		private StringProdutoServicoEnum(String descricao) {
			this.descricao = descricao;
		}
	}
	
	protected boolean produtoKit = false;
	protected Produto KitProduto;
	
	protected static ProdutoService produtoService = new ProdutoService();
	protected static AdicionalProdutoService adicionalService = new AdicionalProdutoService();
	protected Produto produto;
	protected BigDecimal totalProduto;
	protected BigDecimal totalDesconto;
	protected BigDecimal quantidade;
	protected BigDecimal valorUnitario;
	
	protected Servico servico;
	protected ServicoService servicoService = new ServicoService();
	protected StringProdutoServicoEnum produtoOuServico;
	
	/**
	 * Lowercase "x" wins: "X" is only tried when no "x" is present. "3x789" gives quantity "3" and
	 * code "789"; "3x" splits to ["3"] (split drops trailing empties), so the code is ""; "x789"
	 * gives quantity "".
	 */
	protected void verificarOperadorX(String eanQuantidade) {
		if (eanQuantidade.contains("x")){
			String[] splitted = eanQuantidade.split("x");
			quantidadeString = splitted.length > 0 ? splitted[0] : null;
			codigoIntero = splitted.length > 1 ? splitted[1] : "";
		} else if (eanQuantidade.contains("X")) {
			String[] splitted = eanQuantidade.split("X");
			quantidadeString = splitted.length > 0 ? splitted[0] : null;
			codigoIntero =  splitted.length > 1 ? splitted[1] : "";
		}
	}
	
	protected Pair<String, String> verificarOperadorAsterisco(String eanQuantidade ){
		if (eanQuantidade.contains("*")){
			// The star is escaped because split takes a regex. The pair's left is the code and its
			// right is the quantity.
			String[] splitted = eanQuantidade.split("\\*");
			quantidadeString = splitted.length > 0 ? splitted[0] : null;
			codigoIntero = splitted.length > 1 ? splitted[1] : "";	
			return Pair.create(codigoIntero, quantidadeString);
		}
			// Without a star, the returned pair holds whatever the fields already contain.
			return Pair.create(codigoIntero, quantidadeString);
	}
	
	protected String verificarOperadores(String eanQuantidade) {
		// Spaces inside are dropped too, so "3 * 789" parses as "3*789".
		eanQuantidade = eanQuantidade.trim().replace(" ", "");
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isNullOperador()) {
			MessageHelper.openError("Nenhum operador de multiplicação informado na preferência do sistema!");
			return null;
		}
		// In "both" mode the X parse runs last, so for an entry containing x it overwrites the
		// star result.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isAmbosOperador()) {
			codigoIntero = verificarOperadorAsterisco(eanQuantidade).getLeft();
			quantidadeString = verificarOperadorAsterisco(eanQuantidade).getRight(); 
			verificarOperadorX(eanQuantidade);
		} else if (PreferenciaHelper.getPreferenciaEmpresaLogada().getOperadorAsterisco()) {
			verificarOperadorAsterisco(eanQuantidade);
		} else if (PreferenciaHelper.getPreferenciaEmpresaLogada().getOperadorXis()) {
			verificarOperadorX(eanQuantidade);
		}
		// An empty code means a separator with nothing after it, as in "3*".
		if (codigoIntero != null && codigoIntero.isEmpty()) {
			NotifierHelper.notifyWarn("Atenção!" , produtoOuServico.descricao+" informado é valido");
			codigoIntero = null;
			return null;
		} 
		if (quantidadeString != null && quantidadeString.isEmpty()) {
			NotifierHelper.notifyWarn("Atenção!" , "Quantidade informada é inválida");
			codigoIntero = null;
			return null;
		} 
		// Rejects a minus sign anywhere and the exact string "0"; "00" or "0.5" pass this check.
		if (quantidadeString != null && (quantidadeString.contains("-") || quantidadeString.equals("0"))) {
			NotifierHelper.notifyWarn("Atenção!" , "Informe um valor positivo e maior que '0' para a quantidade");
			codigoIntero = null;
			return null;
		}
		// Reached with a null code only when no separator split the entry, so the entry itself is
		// the code.
		if (codigoIntero == null) {
			codigoIntero = eanQuantidade;
		}
		if (quantidadeString == null ) {
			quantidadeString = "0";
		}
		return codigoIntero;
	}
	protected void setProdutoOuServico(StringProdutoServicoEnum element ) {
		produtoOuServico = element;
	}

	public boolean isProdutoKit() {
		return produtoKit;
	}

	public void setProdutoKit(boolean produtoKit) {
		this.produtoKit = produtoKit;
	}

	public Produto getKitProduto() {
		return KitProduto;
	}

	public void setKitProduto(Produto kitProduto) {
		KitProduto = kitProduto;
	}

}
