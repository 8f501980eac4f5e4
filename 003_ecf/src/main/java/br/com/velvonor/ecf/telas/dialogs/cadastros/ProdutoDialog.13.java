package br.com.velvonor.ecf.telas.dialogs.cadastros;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.HistoricoPrecoCompraProdutoService;
import br.com.velvonor.ecf.aplicacao.services.MovimentoEstoqueService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.OrdenacaoColunasEnum;
import br.com.velvonor.ecf.dominio.modelo.estoque.MovimentoEstoque;
import br.com.velvonor.ecf.dominio.modelo.produto.ControleValidadeProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoPrecoCompraProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.integracaoGtech.ProdutoIntegracaoGtech;
import br.com.velvonor.ecf.telas.dialogs.BuscaProdutoIntegracaoGtechDialog;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class ProdutoDialog extends VelvonorCadastroDialog {
	private ProdutoViewModel viewModel;
	private Text txtEanComercial;
	private Text txtQtdeMinima;
	private Text txtCodigoProdutoAnvisa;
	private Button btnParametrosNcm;
	private Label lblImagem;
	private TableViewerColumnSorter tvcsCodigo; 
	private TableViewerColumnSorter tvcsDescricao;
	private CheckboxTableViewer tvAdicionais;
	private Table tableAdicionais;
	private TableViewerColumn tvcCodigo;
	private TableViewerColumn tvcDescricao;
	private BigDecimal quantidadeInicial;
	private BigDecimal valorInicial;
	private Integer casasAposVirgulaUnidades = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
	private String codigoProdutoAnvisaAnterior = "";

	private void inserirAdicionalAoProduto(AdicionalProduto adicional) {
		if(adicional == null)
			return;
		
		if(viewModel.findAdicionalDoProduto(adicional, viewModel.getProduto()) != null){
			NotifierHelper.notifyErro("Ocorreu um erro", "O adicional j\u00e1 foi inserido no produto");
			return;
		}
		
		viewModel.adicionarAdicionalControle(adicional);
		atualizarTabelaAdicionaisProduto();
	 
	}
	private void atualizaStatusEAN() {
		if (!txtEanComercial.getText().isEmpty()) {
			txtEanComercial.getText();
		} else {
			viewModel.getProduto().getEanComercial();
		}

	}
	@Override
	public int open() {
		
		// Snapshots the minimum quantity and purchase value before editing. alteracaoEstoque
		// compares against these values, and null fields are treated as zero.
		quantidadeInicial = BigDecimal.ZERO;
		valorInicial = BigDecimal.ZERO;
		
		if (viewModel.getProduto().getQuantidadeMinima() != null){
			quantidadeInicial = viewModel.getProduto().getQuantidadeMinima();
		}
		if (viewModel.getProduto().getValorCompra() != null){
			valorInicial = viewModel.getProduto().getValorCompra();
		}
		

		viewModel.getProduto().verificaCombustivel();
		setCloseSectionTitle(true);
		return super.open();
	}
	public void atalhosPadrao(KeyEvent e) {
		if (e.keyCode == SWT.F10) {
			selecionarMarca();
		}
		if (e.keyCode == SWT.F9) {
			selecionarDepartamento();
		}
		if (e.keyCode == SWT.F8) {
			selecionarSubdepartamento();
		}
		if (e.keyCode == SWT.F7) {
			selecionarUnidadeMedida();
		}

	}
	/**
	 * Creates a stock movement only when the minimum quantity differs from the value captured in
	 * open(). A rise is recorded as "EM" and a drop as "SM". For example, 10 becoming 7 gives a
	 * difference of -3, so the type is "SM", the quantity is 3 and the current quantity is 7.
	 */
	private void alteracaoEstoque(){
		ProdutoService produtoService = new ProdutoService();
		
		BigDecimal quantidadeMinima = produtoService.getQuantidadeMinimaProduto(viewModel.getProduto());
		BigDecimal qtdeMinima = viewModel.getProduto().getQuantidadeMinima();
		// quantidadeInicial is never null, because open() defaults it to zero. qtdeMinima is read
		// straight from the product and is not checked for null here.
		BigDecimal qtdeDiferenca = qtdeMinima.subtract(quantidadeInicial);
		MovimentoEstoqueService movimentoService = new MovimentoEstoqueService();
		MovimentoEstoque movimentoEstoque = new MovimentoEstoque();
		movimentoEstoque.setQuantAnterior(quantidadeInicial);
		
		// No movement is saved when nothing changed. compareTo is used so that 5.0 and 5.00 count
		// as equal.
		if(qtdeDiferenca.compareTo(BigDecimal.ZERO) == 0){
			return;
		}else if(qtdeDiferenca.compareTo(BigDecimal.ZERO) > 0){
			movimentoEstoque.setTipoMovimento("EM");
		}else{
			movimentoEstoque.setTipoMovimento("SM");
		}
		
		movimentoEstoque.setDataMovimentacao(Calendar.getInstance().getTime());
		movimentoEstoque.setProduto(viewModel.getProduto());
		// This overrides the previous quantity set above with the value the service reports for
		// the product.
		movimentoEstoque.setQuantAnterior(quantidadeMinima);
		movimentoEstoque.setQuantAtual(quantidadeInicial.add(qtdeDiferenca));

		// The movement quantity is always stored as a positive value rounded to four places. The
		// direction is carried only by the movement type.
		if(qtdeDiferenca.compareTo(BigDecimal.ZERO) > 0){
			movimentoEstoque.setQuantidade(MoneyHelper.arredondarQuatroCasas(qtdeDiferenca));
		}else{
			movimentoEstoque.setQuantidade(MoneyHelper.arredondarQuatroCasas((qtdeDiferenca.multiply(BigDecimal.valueOf(-1L)))));
		}
		movimentoEstoque.setUsuario(UsuarioHelper.getUsuarioLogado());
		movimentoEstoque.setJustificativa("Edicao Manual de estoque");
		movimentoService.setMovimentoEstoque(movimentoEstoque);
		movimentoService.saveOrUpdate();
	}
	/**
	 * Records the current purchase value as a history entry with zero quantity and no supplier.
	 * This marks it as a manual price edit rather than a purchase.
	 */
	private void adicionarHistoricoCompra(){
		HistoricoPrecoCompraProduto historicoCompra = new HistoricoPrecoCompraProduto();
		HistoricoPrecoCompraProdutoService historicoService = new HistoricoPrecoCompraProdutoService();
		
		historicoCompra.setData(new Date());
		historicoCompra.setFornecedor(null);
		historicoCompra.setEmpresa(EmpresaHelper.getEmpresaLogada());
		historicoCompra.setProduto(viewModel.getProduto());
		historicoCompra.setQuantidade(BigDecimal.ZERO);
		historicoCompra.setValorUnitario(viewModel.getProduto().getValorCompra());
		historicoCompra.setReferencia("Edi\u00e7\u00e3o manual do pre\u00e7o do produto");
		
		historicoService.salvar(historicoCompra);
	}
	

	/**
	 * When usarCodigoAtual is true, the direction comes from the ordering stored on the product.
	 * Otherwise the sorter's current direction is toggled. Empty filler rows are removed before
	 * sorting and added back afterwards, so they don't get sorted in with real rows.
	 */
	private void controleColunaTabela(TableViewerColumnSorter sorter, boolean usarCodigoAtual, TableViewerColumn tvc) {
		if(usarCodigoAtual)
			sorter.setmDirection(viewModel.getProduto().getOrdenarAdicionais().getCodigo());
		else
			sorter.setmDirection(sorter.getSentidoOrdencao(sorter.getmDirection()));
			
		sorter.setSorter(sorter.getmDirection());
		TabelaHelper.removeItensVaziosTabela(tvAdicionais);
		sorter.sorterTableViewer(tvAdicionais, tableAdicionais, sorter, tvc);
		TabelaHelper.adicionaColunaTabela(tvAdicionais);
	}
	private void carregarSorterBanco(){
		if(viewModel == null || viewModel.getProduto() == null)
			return;
		
		// Any column name other than "codigo", ignoring case, falls back to ordering by
		// description.
		String nomeColuna = viewModel.getProduto().getOrdenarAdicionais().getNomeColuna();
		TabelaHelper.removeItensVaziosTabela(tvAdicionais);
		if(nomeColuna.equalsIgnoreCase("codigo")){
			controleColunaTabela(tvcsCodigo, true, tvcCodigo);
		}else{
			controleColunaTabela(tvcsDescricao, true,  tvcDescricao);
		}
		TabelaHelper.adicionaItensVaziosTabela(tvAdicionais);
	}
	
	 /**
	  * Import from integration is offered only for products not yet saved, meaning they have no
	  * id. Bindings are refreshed after the view model is filled, so the fields show the imported
	  * data.
	  */
	 public void produtosIntegracaoGtech() {
		 if (viewModel.getProduto().getId() != null) {
			return;
		}
		BuscaProdutoIntegracaoGtechDialog dialog = new BuscaProdutoIntegracaoGtechDialog();
		if (dialog.open() == Dialog.OK) {
			ProdutoIntegracaoGtech prodIntegracao = dialog.getProdutoSelecionado();
			if (prodIntegracao != null) {
				viewModel.atualizarInformacoesProdutoIntegracao(prodIntegracao);
				 if (viewModel.getProduto().getImagemProduto() != null) {
					lblImagem.setImage(getLogoPDV(viewModel.getProduto()));
				}
				initDataBinding();
				btnParametrosNcm.setEnabled(true);
				this.txtQtdeMinima.forceFocus(); 
			}
		}
	}
	 /**
	  * Sets the product ordering to the enum constant matching both code and column name. If
	  * nothing matches, the current ordering is left unchanged.
	  */
	 private void findEnumCorrespondente(int codigo, String nomeColuna){
			for(OrdenacaoColunasEnum o : OrdenacaoColunasEnum.values()){
				if(o.getCodigo() == codigo && o.getNomeColuna().equals(nomeColuna)){
					viewModel.getProduto().setOrdenarAdicionais(o);
				}
			}
	 }
	 
	 private void salvarValoresOriginaisAnvisa(){
		 // The "ISENTO" text is not kept as the previous code. Only a real, non-null code from the
		 // product is remembered.
		 if(!this.txtCodigoProdutoAnvisa.getText().equals("ISENTO")){
			 if(viewModel.getProduto() != null && viewModel.getProduto().getCodigoProdutoAnvisa() != null)
				 this.codigoProdutoAnvisaAnterior = viewModel.getProduto().getCodigoProdutoAnvisa();
		 }		 
	 }
	 /**
	  * Finds the earliest non-null date among the validity entries. The first loop only seeds the
	  * comparison, so before() never receives null. The product date is moved earlier when a
	  * sooner date exists. It is replaced outright when it is empty or when an entry is being
	  * removed, because the earliest date may then be later.
	  */
	 public void atualizaDataValidadeProduto(boolean isRemovendo){		 
		 Date dataMaisAntiga  = null;
		 for(ControleValidadeProduto validade : viewModel.getProduto().getControleValidade()){
			 if(validade.getDataValidade() != null){
				 dataMaisAntiga = validade.getDataValidade();
				 break;
			 }
		 }
		 for(ControleValidadeProduto validade : viewModel.getProduto().getControleValidade()){
			 if(validade.getDataValidade() != null){
				 if(validade.getDataValidade().before(dataMaisAntiga)){
					 dataMaisAntiga = validade.getDataValidade();
				 }
			 }
		 }
		 if(dataMaisAntiga != null){
			 if(viewModel.getProduto().getDataValidade() != null){
				 if(dataMaisAntiga.before(viewModel.getProduto().getDataValidade())){
					 viewModel.getProduto().setDataValidade(dataMaisAntiga);
				 }
			 }
			 if(viewModel.getProduto().getDataValidade() == null || isRemovendo)
				 viewModel.getProduto().setDataValidade(dataMaisAntiga);
		 }
		 
		initDataBinding();		 
	 }
	 
	 public int calcularDiasVencidosValidade(Date dataValidade){
			// Positive means days past expiry and negative means days remaining. Integer division
			// truncates toward zero. For example, 30 hours before expiry gives -1, which then
			// becomes -2.
			Long diferencaDiasVencidos = (new Date().getTime() - dataValidade.getTime());
			int diasVencidos = (int) (diferencaDiasVencidos / (1000*60*60*24));
			
			if(diasVencidos < 0){
				return diasVencidos -1;
			}else if(diasVencidos == 0){
				String data = new SimpleDateFormat("dd/MM/yyyy").format(dataValidade);
				String dataAtual = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

				String[] dataValidadeSeparada = data.split("/");
				String[] dataAtualSeparada = dataAtual.split("/");
				
				if(dataAtualSeparada[0].equals(dataValidadeSeparada[0])){
					return 0;
				}else{
					return -1;
				}
			}else{
				return diasVencidos;
			}
	 }
	 private Color getCorValidade(ControleValidadeProduto validade){		 
		 if(validade.getDataValidade() != null){
			 int diasVencidos = calcularDiasVencidosValidade(validade.getDataValidade());
			 
			 // Dark yellow covers expiry today and up to seven days ahead. Red means already
			 // expired. Black is used for no date or a date further away.
			 if(diasVencidos <= 0 && diasVencidos >= -7){
				return SWTResourceManager.getColor(SWT.COLOR_DARK_YELLOW);
			 }else if(diasVencidos > 0){
				 return SWTResourceManager.getColor(SWT.COLOR_RED);
			 }			 
		 }		 
		 return SWTResourceManager.getColor(SWT.COLOR_BLACK);
	 }
	 
	 private void calcularCasasDecimaisQuantidade(){
			// Converts pt-BR input, such as "1.234,5", to "1234.5" before parsing.
			BigDecimal quantidade = MoneyHelper.calculaCasasDecimaisQuantidade(this.txtQtdeMinima.getText().replace(".", "").replace(",", "."));
			// The value is formatted with the default locale's currency format and the "R$ "
			// prefix is removed. For one decimal place, the last character of the two-place result
			// is dropped. Any other precision leaves the text unchanged.
			String quantidadeFormatada = NumberFormat.getCurrencyInstance().format(quantidade.setScale(casasAposVirgulaUnidades, BigDecimal.ROUND_HALF_UP)).replace("R$ ", "").toString();
			
			if(quantidadeFormatada != null && !quantidadeFormatada.isEmpty()){
				if(this.casasAposVirgulaUnidades == 2)
					this.txtQtdeMinima.setText(quantidadeFormatada);
				else if(this.casasAposVirgulaUnidades == 1)
					this.txtQtdeMinima.setText(quantidadeFormatada.substring(0, quantidadeFormatada.length() -1));
			}
					
	 }
	 
	 /**
	  * Only the tab that was clicked is refreshed, matched by its exact label text. Renaming a tab
	  * breaks this match.
	  */
	 private void atualizaTabelaTabClicada(TabItem tabItem){
		if(tabItem.getText().equals("Dados Fiscais e Fornecedores")){
			atualizarTabelaFornecedores(null);
		} else if(tabItem.getText().equals("Hist\u00f3rico de Transa\u00e7\u00f5es")){ 
			atualizarTabelaHistoricoCompra(); 
			atualizarTabelaHistoricoPrecoVenda();
		} else if(tabItem.getText().equals("Fator de convers\u00e3o")){
			atualizarTabelaFatorConversao();
		} else if(tabItem.getText().equals("Informa\u00e7\u00f5es Adicionais e Validade")){
			atualizarTabelaAdicionaisProduto();
			atualizarTabelaControleValidade(null);
		} else if(tabItem.getText().equals("Tabelas de pre\u00e7o")){
			atualizarTabelaTabelasDePreco();
		}
	}
}
