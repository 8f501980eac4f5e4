/*
 * Closes a consignment (condicional): it turns each consigned item into a return line, lets the
 * user split every quantity between taken and returned, and then either saves the return or hands
 * the taken items to a sale document. init receives the Consignacao from its editor input and
 * builds the ConsignacaoDevolucao lines before addComponents draws the table, so the table, the
 * running total and the emission methods all read and change that one shared ConsignacaoDevolucao.
 * Scanning a code or toggling the Levado/Devolvido radios moves quantities between the two columns
 * and recomputes the total. The NF-e, NFC-e, auxiliary-sale and CF-e SAT actions copy only lines
 * with a taken quantity above zero into a new document, open the matching screen and close this
 * editor; saving instead persists the return through ConsignacaoDevolucaoService.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.commands.OpenAuxiliarVendaEditorCommand;
import br.com.velvonor.ecf.aplicacao.commands.OpenPontoDeVendaNFCeCommand;
import br.com.velvonor.ecf.aplicacao.commands.OpenPontoDeVendaSATCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.CupomFiscalSATException;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SatFiscalHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.ConsignacaoDevolucaoService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.ItemCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.Consignacao;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ConsignacaoDevolucao;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ItemConsignacao;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ItemConsignacaoDevolucao;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.editingSupport.EditarDescontoItemConsiguinacaoDevolucao;
import br.com.velvonor.ecf.telas.editingSupport.EditarQuantidadeItemConsignacaoDevolucao;
import br.com.velvonor.ecf.telas.editors.editorsInput.ConsignacaoDevolucaoEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.EmitirNfeEditorInput;
import br.com.velvonor.ecf.telas.filtros.ItemConsignacaoDevolucaoFilter;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Editor responsavel por efetuar a devolução (finalizar a consignação) de uma condicional.<br>
 * A consignação é recebida através do input ConsignacaoDevolucaoEditorInput e no init é montada<br>
 * a consignacaoDevolucao com os itens correspondentes aos itens consignados.<br>
 *  Obs.: Não se permite adicionar novos produtos, apenas alterar as quantidades levadas e devolvidas deles.
 */
public class ConsignacaoDevolucaoEditor extends VelvonorEditor {
	
	public static final String ID = "br.com.velvonor.ecf.consignacaoDevolucaoEditor";
	/**
	 * Form toolkit on the default display; addComponents adapts its widgets with it so they share
	 * the form styling.
	 */
	protected FormToolkit toolkit = new FormToolkit(Display.getDefault());
	
	private Logger log = Logger.getLogger(this.getClass());
	/**
	 * Shared by the table viewer and the Buscar field: each key release updates its search text
	 * and refreshes the viewer so the rows are filtered again.
	 */
	private ItemConsignacaoDevolucaoFilter filtroItemDevolucao = new ItemConsignacaoDevolucaoFilter();

	/**
	 * The return being built. Its item list is the table's input, so changes made by scanning, by
	 * the radios or by the editing supports show after a refresh, and they are what gets saved or
	 * emitted.
	 */
	private ConsignacaoDevolucao consignacaoDevolucao;
	/**
	 * Replaced in init by the consignment from the editor input; the empty one from the
	 * constructor only exists until then.
	 */
	private Consignacao consignacao;
	private TableViewer tvProdutos;
	private ConsignacaoDevolucaoService consignacaoDevolucaoService;
	private Label lblValorTotal;
	/**
	 * Shown whenever saving or any emission is tried on a consignment whose getIsEditable is
	 * false.
	 */
	private static String CONSIG_FINALIZADA = "Condicional já finalizado.";
	/**
	 * Common prefix of the four emission confirmations. Each one adds its own question after two
	 * line breaks.
	 */
	private String mensagemFinalizacao = "Ao finalizar com os itens levados desta condicional, os demais itens serão devolvidos automaticamente e a condicional será concluída.";
	private Text txtEanProduto;
	private Button btnLevado;
	private Button btnDevolvido;
	/**
	 * Stays null unless the user may open auxiliary sales and the CF-e SAT module is present.
	 */
	private Button btnEmissaoCfeSat;
	private Text txtFiltro;
	/**
	 * Both quantity columns are kept as fields because devolverLevarTodosProdutos attaches editing
	 * support to one of them after the table is built.
	 */
	private TableViewerColumn tvcQuantidadeLevada;
	private TableViewerColumn tvcQuantidade;

	/**
	 * Creates placeholder objects so the fields are not null before init; init then swaps in the
	 * real consignment and fills consignacaoDevolucao.
	 */
	public ConsignacaoDevolucaoEditor() {
		consignacao = new Consignacao();
		consignacaoDevolucao = new ConsignacaoDevolucao();
		consignacaoDevolucaoService = new ConsignacaoDevolucaoService();
	}
	
	
	/**
	 * Carrega os dados necessários para criar a consignação em si.
	 */
	private void carregaConsignacao(){
		// Needs consignacao already set by init, since it walks its items. Each ItemConsignacao
		// yields exactly one return line that starts fully returned, with the consigned unit value
		// and discount. For example, 3 units consigned give Qtd. Devolvida 3 and Qtd. Levada 0.
		// addComponents later overwrites these quantities through devolverLevarTodosProdutos.
		consignacaoDevolucao.setConsignacao(consignacao);
		ItemConsignacaoDevolucao itemDev = null;
	
		for (ItemConsignacao item : consignacao.getItens()){
			itemDev = new ItemConsignacaoDevolucao(); // Cria o item para depois fazer o set no list da consignacaoDev
			itemDev.setItem(item);
			itemDev.setValorItem(item.getValorItem());
			itemDev.setQuantidade(item.getQuantidade());// Seta a quantidade devolvida com a quantidade consignada
			itemDev.setQuantidadeLevada(BigDecimal.ZERO);// Seta a quantidade levada para 0
			itemDev.setConsignacaoDevolucao(consignacaoDevolucao);
			itemDev.setDesconto(item.getDesconto());
			
			consignacaoDevolucao.getItens().add(itemDev);
		}
		// The logged user is recorded on the return.
		consignacaoDevolucao.setUsuario(UsuarioHelper.getUsuarioLogado());
	}
	
	@Override
	protected void salvarRegistro() {
	
		// Saving a finalized consignment is refused up front, before any dialog.
		if (isConsignacaoDevolucaoFinalizada()){
			MessageHelper.openInformation(CONSIG_FINALIZADA);
			return;
		}
		
		try{
			// With no lines there is nothing to confirm per item, so a plain confirmation decides
			// whether to save and close; declining returns without saving.
			if(consignacaoDevolucao.getItens().isEmpty()){
				if(MessageHelper.openConfirm("Não há produtos, deseja finalizar a consignação?")){
					consignacaoDevolucaoService.salvar(consignacaoDevolucao);
					closeThisEditor();
				}
				return;
			}
			
			// Only a return value of YES_ID saves and closes. Any other answer leaves the editor open
			// and nothing is saved.
			if(MessageHelper.openQuestionWarnYesNoCancel("Deseja finalizar a condicional devolvendo todos os itens listados?") == IDialogConstants.YES_ID){
				consignacaoDevolucaoService.salvar(consignacaoDevolucao);
				closeThisEditor();
			}
		}catch(Exception e){
			// The error is logged before anything is shown, whatever its kind.
			log.error("Ocorreu um erro ao salvar consignação", e);
			// Errors whose message contains idx_consig are reported as the condicional already
			// being finalized. Every other error shows its message and stack trace.
			if(e.getMessage().contains("idx_consig")){
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a condicional", "Condicional já finalizada");				
			}else{
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a condicional", e.getMessage(), ExceptionHelper.getStackTrace(e));				
			}
		}
	}

	/**
	 * Does nothing; init also passes false to setShowExcluir.
	 */
	@Override
	protected void excluirDesativarRegistro() {
	}

	@Override
	protected void addComponents(Composite parent) {
		Composite compositeTop = parent;		
		// Ten-column grid: the client field spans 9 columns and the items section all 10, so the
		// rows below line up under the labels.
		compositeTop.setLayout(new GridLayout(10, false));	
		
		setImagem(ResourceManager.getPluginImage("consignacao/consigDev32.png"));
		setTitulo("Devolução de Condicional");
		
		Label lblCliente = new Label(compositeTop, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente:");
		
		Text txtCliente = new Text(compositeTop, SWT.BORDER);
		txtCliente.setEnabled(false);
		GridData gdTxtCliente = new GridData(SWT.LEFT, SWT.CENTER, false, false, 9, 1);
		gdTxtCliente.widthHint = 387;
		txtCliente.setLayoutData(gdTxtCliente);
		toolkit.adapt(txtCliente, true, true);
		
		// The date widgets are added to parent, which is the same composite as compositeTop.
		Label lblDataDevolucao = new Label(parent, SWT.NONE);
		lblDataDevolucao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblDataDevolucao, true, true);
		lblDataDevolucao.setText("Data devolução:");
		
		Text txtDataDevolucao = new VelvonorFormattedDateText(parent).getControl();
		txtDataDevolucao.setEnabled(false);
		GridData gdTxtDataDevolucao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtDataDevolucao.widthHint = 90;
		txtDataDevolucao.setLayoutData(gdTxtDataDevolucao);
		// Shows the return's delivery date as initialised inside ConsignacaoDevolucao, formatted
		// with the default locale's date format; the field is read-only.
		txtDataDevolucao.setText(DateFormat.getDateInstance().format(consignacaoDevolucao.getDataEntrega()));
					
		Label lblDataDevoluo = new Label(compositeTop, SWT.NONE);
		toolkit.adapt(lblDataDevoluo, true, true);
		lblDataDevoluo.setText("Data prevista para devolução:");
		
		Text txtDataDevolucaoPrevisao = new VelvonorFormattedDateText(parent).getControl();
		txtDataDevolucaoPrevisao.setEnabled(false);
		GridData gdTxtDataDevolucao1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtDataDevolucao1.widthHint = 80;
		txtDataDevolucaoPrevisao.setLayoutData(gdTxtDataDevolucao1);
		// Uses the consignment's planned return date, so init must already have set consignacao.
		txtDataDevolucaoPrevisao.setText(DateFormat.getDateInstance().format(consignacao.getDataPrevistaDevolucao()));
		
		Label lblProduto = new Label(parent, SWT.NONE);
		lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblProduto, true, true);
		lblProduto.setText("Produto");
		
		txtEanProduto = new Text(parent, SWT.BORDER);		
		GridData gdTxtEanProduto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtEanProduto.widthHint = 164;
		txtEanProduto.setLayoutData(gdTxtEanProduto);

		toolkit.adapt(txtEanProduto, true, true);
		// Enter or Tab in the code field applies one scanned unit. Empty text is ignored, so a Tab
		// through an empty field does not raise the not-found warning.
		txtEanProduto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if(e.character == SWT.CR || e.character == SWT.TAB){
					if(txtEanProduto.getText() != null && !txtEanProduto.getText().isEmpty())
						checarProdutosByEAN();
				}
			}
		});
		
		btnLevado = new Button(parent, SWT.RADIO);
		// SWT sends selection events to a radio button both when it gains and when it loses
		// selection, so this one listener covers both modes. Selecting Levado resets every line to
		// fully returned; selecting Devolvido, which deselects Levado, resets every line to fully
		// taken. Focus then goes back to the code field for the next scan.
		btnLevado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				devolverLevarTodosProdutos(!btnLevado.getSelection());
				txtEanProduto.setFocus();
			}
		});
		btnLevado.setText("Levado");
		toolkit.adapt(btnLevado, true, true);
		
		btnDevolvido = new Button(parent, SWT.RADIO);
		btnDevolvido.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		btnDevolvido.setText("Devolvido");
		toolkit.adapt(btnDevolvido, true, true);
		// Devolvido starts selected, which matches the devolverLevarTodosProdutos(true) call at
		// the end of addComponents that marks everything as taken.
		btnDevolvido.setSelection(true);

		// Two empty labels fill the remaining cells of this grid row.
		new Label(parent, SWT.NONE);
		new Label(parent, SWT.NONE);	
		
		Section sctnItensDaCondicional = toolkit.createSection(parent, Section.TITLE_BAR);		
		sctnItensDaCondicional.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 10, 1));
		toolkit.paintBordersFor(sctnItensDaCondicional);
		sctnItensDaCondicional.setText("Itens da condicional");
		sctnItensDaCondicional.setExpanded(true);
		
		Composite compositeItensCondicional = toolkit.createComposite(sctnItensDaCondicional, SWT.NONE);
		toolkit.paintBordersFor(compositeItensCondicional);
		sctnItensDaCondicional.setClient(compositeItensCondicional);
		compositeItensCondicional.setLayout(new GridLayout(2, false));
		
		Label lblBuscar = new Label(compositeItensCondicional, SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");
		
		txtFiltro = new Text(compositeItensCondicional, SWT.BORDER);
		GridData gdTxtBuscar = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtBuscar.widthHint = 250;
		txtFiltro.setLayoutData(gdTxtBuscar);
		txtFiltro.setMessage("Filtre pela descrição ou código interno");
		txtFiltro.setToolTipText("Filtre os resultados da tabela digitando o que deseja buscar");
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Commas in the search text become dots before it reaches the filter, then the
				// viewer is refreshed to reapply it.
				filtroItemDevolucao.setSearchText(txtFiltro.getText().replace(",", "."));
				tvProdutos.refresh();
			}
		});
		toolkit.adapt(txtFiltro, true, true);
		
		tvProdutos = new TableViewer(compositeItensCondicional, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableProdutos = tvProdutos.getTable();		
		tableProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		tableProdutos.setLinesVisible(true);
		tableProdutos.setHeaderVisible(true);
		toolkit.paintBordersFor(tableProdutos);
		
		// The content provider shows the list elements directly, so each row is an
		// ItemConsignacaoDevolucao and every label provider below casts to it.
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());
		tvProdutos.addFilter(filtroItemDevolucao);
		
		TableViewerColumn tvcCodigoInterno = new TableViewerColumn(tvProdutos, SWT.NONE);
		// Each column pairs a TableViewerColumnSorter, which sorts on what its getValue returns,
		// with a label provider that renders the same field.
		new TableViewerColumnSorter(tvcCodigoInterno) {
			protected Object getValue(Object o) {
				return ((ItemConsignacaoDevolucao)o).getItem().getProduto().getCodigoInterno();
			}
		};
		
		tvcCodigoInterno.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemConsignacaoDevolucao) element).getItem().getProduto().getCodigoInterno();
			}
		});
		TableColumn tblclmnCodigoInterno = tvcCodigoInterno.getColumn();
		tblclmnCodigoInterno.setWidth(117);
		tblclmnCodigoInterno.setText("Código Interno");
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			protected Object getValue(Object o) {
				return ((ItemConsignacaoDevolucao)o).getItem().getDescricaoProduto();
			}
		};
		
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemConsignacaoDevolucao)element).getItem().getDescricaoProduto();
			}
		});
		
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(213);
		tblclmnDescricao.setText("Descrição");
		
		tvcQuantidade = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcQuantidade) {
			protected Object getValue(Object o) {
				return ((ItemConsignacaoDevolucao)o).getQuantidade();
			}
		};
		
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Quantities are printed with two decimals through FormatterHelper.
				return FormatterHelper.getDecimalFormatDuasCasas().format(((ItemConsignacaoDevolucao) element).getQuantidade());
			}
		});
		
		TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
		tblclmnQuantidade.setWidth(100);
		tblclmnQuantidade.setText("Qtd. Devolvida");		
		
		tvcQuantidadeLevada = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcQuantidadeLevada) {
			protected Object getValue(Object o) {
				return ((ItemConsignacaoDevolucao)o).getQuantidadeLevada();
			}
		};

		tvcQuantidadeLevada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.getDecimalFormatDuasCasas().format(((ItemConsignacaoDevolucao) element).getQuantidadeLevada());
			}
		});
		
		TableColumn tblclmnQuantidadeLevada = tvcQuantidadeLevada.getColumn();
		tblclmnQuantidadeLevada.setWidth(100);
		tblclmnQuantidadeLevada.setText("Qtd. Levada");		
		
		TableViewerColumn tvcDesconto = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcDesconto) {
			protected Object getValue(Object o) {
				return ((ItemConsignacaoDevolucao)o).getDesconto();
			}
		};
		// Discount editing is wired here with this editor and the service; the line totals and the
		// footer total subtract this value.
		tvcDesconto.setEditingSupport(new EditarDescontoItemConsiguinacaoDevolucao(tvProdutos, this, consignacaoDevolucaoService));
		tvcDesconto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemConsignacaoDevolucao item = (ItemConsignacaoDevolucao) element;
				// Money columns use the default locale's currency format.
				return NumberFormat.getCurrencyInstance().format(item.getDesconto());
			}
		});
		TableColumn tblclmnDesconto = tvcDesconto.getColumn();
		tblclmnDesconto.setWidth(89);
		tblclmnDesconto.setText("Desconto");
		
		TableViewerColumn tvcValor = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcValor) {
			protected Object getValue(Object o) {
				return ((ItemConsignacaoDevolucao)o).getValorItem();
			}
		};
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return NumberFormat.getCurrencyInstance().format(((ItemConsignacaoDevolucao) element).getValorItem());
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(108);
		tblclmnValor.setText("Valor");
		
		TableViewerColumn tvcValorTotal = new TableViewerColumn(tvProdutos, SWT.NONE);
		// Sorts by unit value, while the label shows the line total.
		new TableViewerColumnSorter(tvcValorTotal) {
			protected Object getValue(Object o) {
				return ((ItemConsignacaoDevolucao)o).getValorItem();
			}
		};
		tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Line total is the taken quantity times the unit value rounded to two places,
				// minus the discount. For example, 2 taken at 25.00 with 5.00 off shows 45.00.
				// Returned units never count.
				BigDecimal valorUnitarioComercial = ((ItemConsignacaoDevolucao) element).getValorItem();
				BigDecimal valor = MoneyHelper.arredondarDuasCasas(valorUnitarioComercial);
				BigDecimal multiply = ((ItemConsignacaoDevolucao) element).getQuantidadeLevada().multiply((valor)).subtract(((ItemConsignacaoDevolucao) element).getDesconto());
				return NumberFormat.getCurrencyInstance().format(multiply);
			}
		});
		TableColumn tblclmnValorTotal = tvcValorTotal.getColumn();
		tblclmnValorTotal.setWidth(100);
		tblclmnValorTotal.setText("Valor Total");		
		
		// The viewer gets the live item list, so later refresh calls reflect changes to the items.
		tvProdutos.setInput(consignacaoDevolucao.getItens());
		tvProdutos.refresh();
		
		Label lblTotal = new Label(compositeTop, SWT.NONE);
		lblTotal.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false, 1, 1));
		lblTotal.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		toolkit.adapt(lblTotal, true, true);
		lblTotal.setText("Total");
		
		lblValorTotal = new Label(compositeTop, SWT.NONE);
		GridData gdLblValorTotal = new GridData(SWT.LEFT, SWT.TOP, true, false, 9, 1);
		gdLblValorTotal.widthHint = 277;
		lblValorTotal.setLayoutData(gdLblValorTotal);
		lblValorTotal.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		toolkit.adapt(lblValorTotal, true, true);
		// Placeholder until calcularValorTotal overwrites it below.
		lblValorTotal.setText("0,00");
		
		// Reads the client's display text, so the consignment is expected to carry a client.
		txtCliente.setText(consignacao.getCliente().getFantasiaCpfCnpj());
		
		// Must run after both quantity columns exist, because it attaches editing support to
		// tvcQuantidade. It marks every line as fully taken and recalculates the total.
		devolverLevarTodosProdutos(true);
		
		// The total is recomputed here; a failure is only logged, so the editor still opens.
		if(consignacaoDevolucao.getItens() != null){
			try{
				calcularValorTotal();
			}catch(Exception e){
				log.error("Erro ao calcular o valor total da condicional", e);
			}
		}
			
		// Each emission button is added only when the user's role grants it. Every action refuses
		// a finalized consignment and needs a Yes answer before it builds the document.
		if(UsuarioHelper.getPapelUsuarioLogado().isPermissaoNfEmitir())
			addBotao("Emitir NF-e", new Action() {
				public void run() {
					
					if(isConsignacaoDevolucaoFinalizada()){
						MessageHelper.openInformation(CONSIG_FINALIZADA);
						return;
					}
					
					// Only a return value of YES_ID goes on with the emission.
					if(MessageHelper.openQuestionWarnYesNo(mensagemFinalizacao + "\n\nDESEJA CONTINUAR COM A EMISSÃO DA NOTA FISCAL?") == IDialogConstants.YES_ID){
						emitirNf();		
					}
				}
			}, "assets/nfe/nfeLogo32.png", ModuloHelper.containsNotaFiscal());
		
		if(UsuarioHelper.getPapelUsuarioLogado().isPermissaoNfcEmitir())
			addBotao("Emitir NFC-e", new Action() {
				public void run() {
					
					if(isConsignacaoDevolucaoFinalizada()){
						MessageHelper.openInformation(CONSIG_FINALIZADA);
						return;
					}
					
					if(MessageHelper.openQuestionWarnYesNo(mensagemFinalizacao + "\n\nDESEJA CONTINUAR COM A EMISSÃO DA NOTA FISCAL DO CONSUMIDOR?") == IDialogConstants.YES_ID){
						emitirNfc();		
					}
		
				}
			}, "assets/nfc/nfceLogo32.png", ModuloHelper.containsNotaFiscalConsumidor());
		
		// The auxiliary-sale button is always passed true as its last argument. CF-e SAT sits
		// under the same permission and is added only when ModuloHelper reports the SAT module.
		if(UsuarioHelper.getPapelUsuarioLogado().isPermissaoVendaAbrirAuxiliarVenda()){
			addBotao("Emitir Aux. Venda", new Action(){
				public void run() {
					
					if(isConsignacaoDevolucaoFinalizada()){
						MessageHelper.openInformation(CONSIG_FINALIZADA);
						return;
					}
					
					if(MessageHelper.openQuestionWarnYesNo(mensagemFinalizacao + "\n\nDESEJA CONTINUAR COM A EMISSÃO DA VENDA AUXILIAR?") == IDialogConstants.YES_ID)
						emitirAuxiliarVenda();
				}
			}, "assets/venda/pdv32.png", true);

			if(ModuloHelper.containsCupomFiscalSAT())
				btnEmissaoCfeSat = addBotao("CF-e SAT", new Action() {
					public void run() {
						
						if(isConsignacaoDevolucaoFinalizada()){
							MessageHelper.openInformation(CONSIG_FINALIZADA);
							return;
						}
						
						if(MessageHelper.openQuestionWarnYesNo(mensagemFinalizacao + "\n\nDESEJA CONTINUAR COM A EMISSÃO DO CF-e SAT?") == IDialogConstants.YES_ID)
							emitirCFeSat();
					}
				}, "assets/sat/cfeSatLogo32.png", true);
		}
	}

	/**
	 * Shared refresh path for scans and radio changes: it redraws the rows, then recomputes the
	 * footer total. Any exception is logged and otherwise swallowed, so the scan or toggle that
	 * called it still completes.
	 */
	private void atualizarDadosTabela() {
		try{
			tvProdutos.refresh();
			calcularValorTotal();
		}catch(Exception ex){
			log.error("Erro ao calcular o valor total da condicional", ex);
		}
	}
	
	/**
	 * Forces focus onto the code field unless the field is missing or disposed, so scanning can
	 * continue without a click.
	 */
	protected void setAsyncFocus() {
		if(txtEanProduto  != null && !txtEanProduto.isDisposed())
			txtEanProduto .forceFocus();
	}
	
	/**
	 * Resets all lines at once. devolver=true marks every unit as taken and attaches editing to
	 * Qtd. Devolvida; false marks every unit as returned and attaches editing to Qtd. Levada. For
	 * example, 4 consigned becomes 4 taken and 0 returned for true, and 0 taken and 4 returned for
	 * false. Earlier per-line changes are discarded.
	 */
	private void devolverLevarTodosProdutos(boolean devolver) {
		if(devolver){
			tvcQuantidade.setEditingSupport(new EditarQuantidadeItemConsignacaoDevolucao(tvProdutos, this, false));
			for(ItemConsignacaoDevolucao item : consignacaoDevolucao.getItens()){
				item.setQuantidadeLevada(item.getItem().getQuantidade());
				item.setQuantidade(BigDecimal.ZERO);
			}
		}else{
			tvcQuantidadeLevada.setEditingSupport(new EditarQuantidadeItemConsignacaoDevolucao(tvProdutos, this, true));
			for(ItemConsignacaoDevolucao item : consignacaoDevolucao.getItens()){
				item.setQuantidade(item.getItem().getQuantidade());
				item.setQuantidadeLevada(BigDecimal.ZERO);
			}
		}
		
		atualizarDadosTabela();
	}

	/**
	 * Stops at the first line whose internal code or EAN matches, so if a product appears twice
	 * only its first line changes. The field is cleared either way, and only a code that matches
	 * no line raises the not-in-condicional error.
	 */
	private void checarProdutosByEAN() {
		for(ItemConsignacaoDevolucao item : consignacaoDevolucao.getItens()){
			if(validarLevarDevolverItens(item)){
				atualizarDadosTabela();
				txtEanProduto.setText("");
				return;
			}
		}

		txtEanProduto.setText("");
		NotifierHelper.notifyErro("Ocorreu um erro", "O produto informado não consta na condicional.");
	}
	
	/**
	 * Moves one unit in the direction of the selected radio when the typed text matches this
	 * line's internal code or commercial EAN, ignoring case. In Levado mode, 3 consigned with 1
	 * taken becomes 2 taken and 1 returned; once 3 are taken it warns instead. In Devolvido mode a
	 * line with 0 taken warns; otherwise one unit moves back to returned.
	 */
	private boolean validarLevarDevolverItens(ItemConsignacaoDevolucao item){
		
		if(!txtEanProduto.getText().isEmpty()){
			if(item.getItem().getProduto().getCodigoInterno().equalsIgnoreCase(txtEanProduto.getText()) || 
					(item.getItem().getProduto().getEanComercial() != null && item.getItem().getProduto().getEanComercial().equalsIgnoreCase(txtEanProduto.getText()))){
				if(btnLevado.getSelection()){
					if(item.getItem().getQuantidade().compareTo(item.getQuantidadeLevada()) <= 0)
						NotifierHelper.notifyErro("Ocorreu um erro", "Todas as unidades deste item já estão sendo levadas.");
					else{
						item.setQuantidadeLevada(item.getQuantidadeLevada().add(BigDecimal.ONE));
						item.setQuantidade(item.getQuantidade().subtract(BigDecimal.ONE));
					}
				}else{
					if(item.getQuantidadeLevada().compareTo(BigDecimal.ZERO) <= 0)
						NotifierHelper.notifyErro("Ocorreu um erro", "Todas as unidades deste item já estão sendo devolvidas.");
					else{
						item.setQuantidade(item.getQuantidade().add(BigDecimal.ONE));
						item.setQuantidadeLevada(item.getQuantidadeLevada().subtract(BigDecimal.ONE));
					}
				}
			}
		}
		
		// The match test is repeated so that a refused move still counts as found and the caller
		// stops searching. A null EAN falls back to the internal code only.
		if((item.getItem().getProduto().getEanComercial() != null && item.getItem().getProduto().getEanComercial().equalsIgnoreCase(txtEanProduto.getText())) || item.getItem().getProduto().getCodigoInterno().equalsIgnoreCase(txtEanProduto.getText()))
			return true;
		
		return false;
	}
	
	/**
	 * Emitir uma nota fiscal gerando através dos itens realmente vendidos e finalizando a consignacao.<br>
	 * Deve inserir as informacoes da consignacao como destinatario, endereço, etc na nota a partir desta consignação!<br>
	 * Deve salvar a consignacao na nota, no método: nf.setConsignacaoDevolucao(consignacaoDevolucao);
	 */
	private void emitirNf(){
		// Builds the NF-e from the consignment's seller, client, address and price table. The
		// group comes from the company's default NFC group when its preferences exist.
		NotaFiscal nota = new NotaFiscal();
		if(consignacaoDevolucao.getConsignacao().getVendedor() != null) nota.setVendedorFuncionario(consignacaoDevolucao.getConsignacao().getVendedor());
		
		nota.setDestinatario(consignacaoDevolucao.getConsignacao().getCliente());
		if(consignacaoDevolucao.getConsignacao().getEnderecoCliente() != null) nota.setEnderecoDestinatario(consignacaoDevolucao.getConsignacao().getEnderecoCliente());
		nota.setTabelaPreco(consignacaoDevolucao.getConsignacao().getTabelaPreco());
		if(PreferenciaHelper.getPreferenciaEmpresaLogada() != null) nota.setGrupo(PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoNfc());
		
		// Products without tax parametrisation. Any line whose product is in this list aborts the
		// whole emission, even if none of it was taken, because this check runs before the
		// quantity check.
		List<Produto> np = new ProdutoService().findAllNaoParametrizado();
		
		for(ItemConsignacaoDevolucao item : consignacaoDevolucao.getItens()){
			try{
				if(!np.contains(item.getItem().getProduto())){
					// Only taken quantities are sold; fully returned lines are left out of the
					// note.
					if(item.getQuantidadeLevada().compareTo(BigDecimal.ZERO) > 0){
						ItemNotaFiscal notaFiscalItem = new ItemNotaFiscal();
						notaFiscalItem.setProduto(item.getItem().getProduto());
						notaFiscalItem.setQuantidade(item.getQuantidadeLevada());
						notaFiscalItem.setQuantidadeCondicional(item.getQuantidadeLevada());
						notaFiscalItem.setValorUnitario(item.getValorItem());
						notaFiscalItem.setValorPrazo(item.getItem().getProduto().getValorAPrazo());
						notaFiscalItem.setValorDesconto(item.getDesconto());
						notaFiscalItem.setDescricaoProduto(item.getItem().getProduto().getDescricao());	
						// The item total is quantity times unit value without the discount, which
						// goes separately in valorDesconto; for example, 2 at 25.00 gives 50.00
						// with a 5.00 discount.
						notaFiscalItem.setValorTotal(MoneyHelper.multiplicar(item.getQuantidadeLevada(), item.getValorItem()));
						
						// Anvisa and batch data are copied only on this NF-e path.
						setarDadosAnvisaDoProdutoParaItemConsignacao(item, notaFiscalItem);

						
						// Taxes follow the consumer-final rules for today's date and the company's
						// default NFC CFOP. Every rate, CST and CFOP set below comes from this one
						// object.
						AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVendaConsumidorFinal(item.getItem().getProduto(), new Date(), PreferenciaHelper.getPreferenciaEmpresaLogada().getCfopPadraoNfc());
						notaFiscalItem.setAliquotaIcms(trib.aliquotaIcms());
						notaFiscalItem.setAliquotaPis(trib.aliquotaPis());
						notaFiscalItem.setAliquotaCofins(trib.aliquotaCofins());
						notaFiscalItem.setCstIcms(trib.getCstIcms());
						notaFiscalItem.setCstPisCofins(trib.getCstPisCofins());
						notaFiscalItem.setCfop(trib.getCfop());
						notaFiscalItem.setTipoItem(trib.getTipoItem());
						// Positions are 1-based in insertion order, because the size is read
						// before the item is added.
						notaFiscalItem.setPosicaoItem(nota.getItensNotaFiscal().size() + 1);
						notaFiscalItem.setNotaFiscal(nota);						
						notaFiscalItem.setAliquotaIpi(trib.aliquotaIpi());
						notaFiscalItem.setCstIpi(trib.getCstIpi());
						
						
						nota.getItensNotaFiscal().add(notaFiscalItem);
					}
				}else{
					MessageHelper.openError("Produto sem parametrização", "O produto não pode ser vendido\nO produto ou seu NCM não possui parametrização. Verifique");
					return;
				}
			}catch(Exception e){
				// A failing line is logged and reported, then skipped; the loop goes on with the
				// remaining lines.
				log.error("Erro ao adicionar os itens na nota", e);
				NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao adicionar os produtos a nota.");
			}
		}
				
		// Ends here when nothing was taken or every taken line failed.
		if(nota.getItensNotaFiscal() == null || nota.getItensNotaFiscal().isEmpty()){
			NotifierHelper.notifyErro("Ocorreu um erro", "Nenhuma quantidade selecionada para a venda!");
			return;
		}
		ClienteFornecedor cliFor = EmpresaHelper.getEmpresaLogada().getCliFor();
		// A company without a cliente/fornecedor is only logged here; the method continues.
		if (cliFor == null ) {
			try {
				throw new Exception("Não existe um cliente/fornecedor associado à empresa. Favor verificar.");
			} catch (Exception e) {
				log.error(e);			
			}	
		}
		// Preferences are loaded again through PreferenciaService here rather than taken from
		// PreferenciaHelper.
		Preferencia prefs = new PreferenciaService().find();
		if(prefs == null){
			NotifierHelper.notifyErro("Ocorreu um erro", "Não encontrada as preferências da empresa");
			return;
		}
		
		nota.getNotaFiscalId().setAmbiente(prefs.getAmbiente().getCodigo());
		// Emission type is 1 when the preferred form equals normal, otherwise 9.
		nota.setTipoEmissao(prefs.getForma().equals("normal") ? "1" : "9");
		nota.setNatureza(prefs.getCfopPadraoNfc());
		nota.setDescricaoNatureza(prefs.getCfopPadraoNfc().getDescricao());
		nota.getNotaFiscalId().setSerie(prefs.getSerieNfc());
		// The emitter is reloaded by the company's cliente/fornecedor id, and the same id keys the
		// note's id.
		nota.setEmitente(new ClienteFornecedorService().find(EmpresaHelper.getEmpresaLogada().getCliFor().getId()));
		nota.setEmpresa(EmpresaHelper.getEmpresaLogada());
		nota.getNotaFiscalId().setEmpresaId(EmpresaHelper.getEmpresaLogada().getCliFor().getId());
		
		// The number is requested only after series and environment are set on the id, since both
		// feed the lookup.
		Long numeroNota = new NotaFiscalService().getProximoNumeroNotaFiscal(nota.getNotaFiscalId().getSerie(), AmbienteEnum.findAmbienteByCodigo(nota.getNotaFiscalId().getAmbiente()));
		nota.getNotaFiscalId().setNumero(numeroNota);
		
		// This method never calls salvar; the return reaches the NF-e editor attached to the note.
		nota.setConsignacaoDevolucao(consignacaoDevolucao);
		
		EmitirNfeEditorInput input = new EmitirNfeEditorInput(nota);
		EditorHelper.abrirEditor(input, "br.com.velvonor.nfe.emitirNfeEditor");
		
		// This editor closes right after the NF-e editor is opened.
		closeThisEditor();
	}
	
	private void emitirNfc(){
		// Starts from the view model's new-note factory. The client is reloaded by id, so the name
		// and CPF/CNPJ come from the stored record.
		NotaFiscalConsumidor notaConsumidor = new NotaFiscalConsumidorViewModel().novaNotaFiscalConsumidor();
		
		if(consignacaoDevolucao.getConsignacao().getVendedor() != null) notaConsumidor.setVendedorFuncionario(consignacaoDevolucao.getConsignacao().getVendedor());
		ClienteFornecedor clifor = new ClienteFornecedorService().find(consignacaoDevolucao.getConsignacao().getCliente().getId());
		notaConsumidor.setDestinatario(clifor);
		notaConsumidor.setNomeDestinatario(clifor.getNome());
		if(consignacaoDevolucao.getConsignacao().getEnderecoCliente() != null) notaConsumidor.setEnderecoCliente(consignacaoDevolucao.getConsignacao().getEnderecoCliente());
		notaConsumidor.setCpfDestinatario(clifor.getCpfCnpj());
		notaConsumidor.setConsignacaoDevolucao(consignacaoDevolucao);
		notaConsumidor.setTabelaPreco(consignacaoDevolucao.getConsignacao().getTabelaPreco());
		if(PreferenciaHelper.getPreferenciaEmpresaLogada() != null) notaConsumidor.setGrupo(PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoNfc());
		
		// Same parametrisation, quantity and position rules as emitirNf, but without Anvisa data
		// or IPI.
		List<Produto> np = new ProdutoService().findAllNaoParametrizado();
		
		for(ItemConsignacaoDevolucao item : consignacaoDevolucao.getItens()){
			try{
				if(!np.contains(item.getItem().getProduto())){
					if(item.getQuantidadeLevada().compareTo(BigDecimal.ZERO) > 0){
						ItemNotaFiscalConsumidor notaFiscalItem = new ItemNotaFiscalConsumidor();
						notaFiscalItem.setProduto(item.getItem().getProduto());
						notaFiscalItem.setQuantidade(item.getQuantidadeLevada());
						notaFiscalItem.setQuantidadeCondicional(item.getQuantidadeLevada());
						notaFiscalItem.setValorUnitario(item.getValorItem());
						notaFiscalItem.setValorPrazo(item.getItem().getProduto().getValorAPrazo());
						notaFiscalItem.setValorDesconto(item.getDesconto());
						notaFiscalItem.setDescricaoProduto(item.getItem().getProduto().getDescricao());
						notaFiscalItem.setValorTotal(MoneyHelper.multiplicar(item.getQuantidadeLevada(), item.getValorItem()));
						
						AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVendaConsumidorFinal(item.getItem().getProduto(), new Date(), PreferenciaHelper.getPreferenciaEmpresaLogada().getCfopPadraoNfc());								
						notaFiscalItem.setAliquotaIcms(trib.aliquotaIcms());
						notaFiscalItem.setAliquotaPis(trib.aliquotaPis());
						notaFiscalItem.setAliquotaCofins(trib.aliquotaCofins());
						notaFiscalItem.setCstIcms(trib.getCstIcms());
						notaFiscalItem.setCstPisCofins(trib.getCstPisCofins());
						notaFiscalItem.setCfop(trib.getCfop());
						notaFiscalItem.setTipoItem(trib.getTipoItem());
						notaFiscalItem.setPosicaoItem(notaConsumidor.getItensNotaFiscalConsumidor().size() + 1);
						notaFiscalItem.setNotaFiscalConsumidor(notaConsumidor);
						
						notaConsumidor.getItensNotaFiscalConsumidor().add(notaFiscalItem);
					}
				}else{
					MessageHelper.openError("Produto sem parametrização", "O produto não pode ser vendido\nO produto ou seu NCM não possui parametrização. Verifique");
					return;
				}
			}catch(Exception e){
				log.error("Erro ao adicionar os itens na nfce", e);
				NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao adicionar os produtos a nota.");
			}
		}
				
		if(notaConsumidor.getItensNotaFiscalConsumidor() == null || notaConsumidor.getItensNotaFiscalConsumidor().isEmpty()){
			NotifierHelper.notifyErro("Ocorreu um erro", "Nenhuma quantidade selecionada para a venda!");
			return;
		}
		
		ClienteFornecedor cliFor = EmpresaHelper.getEmpresaLogada().getCliFor();
		// The emitter is set only when the company has a cliente/fornecedor; otherwise the gap is
		// only logged.
		if (cliFor != null) {
			notaConsumidor.setEmitente(new ClienteFornecedorService().find(cliFor.getId()));
		}else {
			try {
				throw new Exception("Não existe um cliente/fornecedor associado à empresa. Favor verificar.");
			} catch (Exception e) {
				log.error(e);
			}	
		}
		
		// The command runs with a null event. On ExecutionException the user is warned and this
		// editor stays open; otherwise it closes.
		try{
			OpenPontoDeVendaNFCeCommand openPdvNfcCommand = new OpenPontoDeVendaNFCeCommand();
			openPdvNfcCommand.setNotaFiscalConsumidor(notaConsumidor);			
			openPdvNfcCommand.execute(null);
		}catch(ExecutionException e){
			NotifierHelper.notifyWarn("Atenção!", "Erro ao abrir o a tela de NFC-e."  + e.getMessage());
			log.error(e);
			return;
		}
		
		closeThisEditor();
	}

	private void emitirCFeSat(){
		CupomFiscal cupom = new CupomFiscal();
		
		if(consignacaoDevolucao.getConsignacao().getVendedor() != null) cupom.setVendedor(consignacaoDevolucao.getConsignacao().getVendedor());
		ClienteFornecedor clifor = new ClienteFornecedorService().find(consignacaoDevolucao.getConsignacao().getCliente().getId());
		// Here the emitter is the company's cliente/fornecedor as held, not reloaded through the
		// service.
		cupom.setEmitente(EmpresaHelper.getEmpresaLogada().getCliFor());
		cupom.setDestinatario(clifor);
		if(consignacaoDevolucao.getConsignacao().getEnderecoCliente() != null) cupom.setEnderecoCliente(consignacaoDevolucao.getConsignacao().getEnderecoCliente());
		cupom.setCpfDestinatario(clifor.getCpfCnpj());
		cupom.setNomeDestinatario(clifor.getNome());
		cupom.setEmpresa(EmpresaHelper.getEmpresaLogada());
		cupom.setAmbiente(PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteSAT());
		// The cash-register number is the logged user's id converted through its string form; an
		// id beyond the int range makes Integer.valueOf throw.
		cupom.setNumeroCaixa(Integer.valueOf(UsuarioHelper.getUsuarioLogado().getId().toString()));
		cupom.setConsignacaoDevolucao(consignacaoDevolucao);
		cupom.setTabelaPreco(consignacaoDevolucao.getConsignacao().getTabelaPreco());
		// A failure reading the SAT serial shows an error, but the coupon is still built and
		// opened without a serial.
		try {
			cupom.setNumeroSerieSAT(SatFiscalHelper.getSat().getNumeroSerie());
		} catch (CupomFiscalSATException e) {
			log.error(e);
			MessageHelper.openError(e.getMessage());
		}
		List<Produto> np = new ProdutoService().findAllNaoParametrizado();
		ItemCupomFiscal produtoCupom = null;
		
		for(ItemConsignacaoDevolucao item : consignacaoDevolucao.getItens()){
			try{
				if(!np.contains(item.getItem().getProduto())){
					if(item.getQuantidadeLevada().compareTo(BigDecimal.ZERO) > 0){
						produtoCupom = new ItemCupomFiscal();
						produtoCupom.setCupomFiscal(cupom);
						produtoCupom.setProduto(item.getItem().getProduto());
						produtoCupom.setQuantidade(item.getQuantidadeLevada());
						produtoCupom.setValorUnitario(item.getValorItem());
						produtoCupom.setValorDesconto(item.getDesconto());
						produtoCupom.setDescricaoProduto(item.getItem().getProduto().getDescricao());
						produtoCupom.setPosicaoItem(cupom.getItensCupomFiscal().size()+1);
						// The line total is unit value times taken quantity, rounded to two
						// places; the discount is stored separately.
						produtoCupom.setValorTotal(MoneyHelper.arredondarDuasCasas(MoneyHelper.multiplicar(item.getValorItem(), item.getQuantidadeLevada())));						
						// Taxes use the coupon's emission date and no default CFOP.
						AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVendaConsumidorFinal(item.getItem().getProduto(), cupom.getDataEmissao(),null);
						produtoCupom.setCfop(trib.getCfop());
						produtoCupom.setCstIcms(trib.getCstIcms());
						produtoCupom.setCstPisCofins(trib.getCstPisCofins());
						produtoCupom.setCstIpi(trib.getCstIpi());
						
						cupom.getItensCupomFiscal().add(produtoCupom);
					}
				}else{
					MessageHelper.openError("Produto sem parametrização", "O produto não pode ser vendido\nO produto ou seu NCM não possui parametrização. Verifique");
					return;
				}
			}catch(Exception e){
				log.error("Erro ao adicionar os itens no auxiliar", e);
				NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao adicionar os produtos ao auxiliar.");
			}
		}
				
		// No taken quantity means no coupon.
		if(cupom.getItensCupomFiscal().isEmpty() || cupom.getItensCupomFiscal() == null){
			NotifierHelper.notifyErro("Ocorreu um erro", "Nenhuma quantidade selecionada para a venda!");
			return;
		}
		
		// Any exception while opening the SAT screen is reported and keeps this editor open.
		try{
			OpenPontoDeVendaSATCommand openCupomFiscal = new OpenPontoDeVendaSATCommand();
			openCupomFiscal.setCupomFiscal(cupom);			
			openCupomFiscal.execute(null);
		}catch(Exception e){
			NotifierHelper.notifyWarn("Atenção!", "Erro ao abrir o a tela de aux. venda." + e.getMessage());
			log.error(e);
			return;
		}
		
		closeThisEditor();
	}

	/**
	 * Emitir uma auxiliar de venda gerando através dos itens realmente vendidos e finalizando a consignação.<br>
	 * Deve inserir as informações da consignação como destinatário, endereço, etc na auxiliar de venda a partir desta consignação!<br>
	 * Deve salvar a consignação na auxiliar, no método: auxiliar.setConsignacaoDevolucao(consignacaoDevolucao);
	 */
	private void emitirAuxiliarVenda(){
		// The auxiliary sale's group, nature and write-off account all come from the company's
		// preferences, so they must be present.
		Preferencia preferencia   = PreferenciaHelper.getPreferenciaEmpresaLogada();
		AuxiliarVenda auxiliar  = new AuxiliarVenda();
		
		if(consignacaoDevolucao.getConsignacao().getVendedor() != null) auxiliar.setVendedor(consignacaoDevolucao.getConsignacao().getVendedor());
		ClienteFornecedor clifor = new ClienteFornecedorService().find(consignacaoDevolucao.getConsignacao().getCliente().getId());
		auxiliar.setClienteFornecedor(clifor);
		if(consignacaoDevolucao.getConsignacao().getEnderecoCliente() != null) auxiliar.setEnderecoCliente(consignacaoDevolucao.getConsignacao().getEnderecoCliente());
		auxiliar.setNomeCliente(clifor.getNome());
		auxiliar.setCpfCliente(clifor.getCpfCnpj());
		auxiliar.setConsignacaoDevolucao(consignacaoDevolucao);
		auxiliar.setTabelaPreco(consignacaoDevolucao.getConsignacao().getTabelaPreco());
		auxiliar.setGrupo(preferencia.getGrupoPadraoAuxiliar());
		auxiliar.setNatureza(preferencia.getNaturezaPadraoAuxiliar());
		auxiliar.setContaBaixa(preferencia.getContaPadraoAuxiliar());
		
		// Same parametrisation and quantity rules as the other emission paths.
		List<Produto> np = new ProdutoService().findAllNaoParametrizado();
		
		for(ItemConsignacaoDevolucao item : consignacaoDevolucao.getItens()){
			try{
				if(!np.contains(item.getItem().getProduto())){
					if(item.getQuantidadeLevada().compareTo(BigDecimal.ZERO) > 0){
						ProdutoAuxiliarVenda produtoAuxiliar = new ProdutoAuxiliarVenda();
						produtoAuxiliar.setAuxiliarVenda(auxiliar);
						produtoAuxiliar.setProduto(item.getItem().getProduto());
						produtoAuxiliar.setQuantidade(item.getQuantidadeLevada());
						produtoAuxiliar.setQuantidadeCondicional(item.getQuantidadeLevada());
						produtoAuxiliar.setValor(item.getValorItem());
						produtoAuxiliar.setValorPrazo(item.getItem().getProduto().getValorAPrazo());
						produtoAuxiliar.setDesconto(item.getDesconto());
						produtoAuxiliar.setDescricaoProduto(item.getItem().getProduto().getDescricao());
						
						BigDecimal valorTotal = MoneyHelper.multiplicar(item.getValorItem(), item.getQuantidadeLevada());
						// The total is rounded to two places, as on the SAT path.
						produtoAuxiliar.setValorTotal(MoneyHelper.arredondarDuasCasas(valorTotal));
						
						auxiliar.getProdutos().add(produtoAuxiliar);
					}
				}else{
					MessageHelper.openError("Produto sem parametrização", "O produto não pode ser vendido\nO produto ou seu NCM não possui parametrização. Verifique");
					return;
				}
			}catch(Exception e){
				log.error("Erro ao adicionar os itens no auxiliar", e);
				NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao adicionar os produtos ao auxiliar.");
			}
		}
				
		if(auxiliar.getProdutos() == null || auxiliar.getProdutos().isEmpty()){
			NotifierHelper.notifyErro("Ocorreu um erro", "Nenhuma quantidade selecionada para a venda!");
			return;
		}
		
		// On failure the user is warned and this editor stays open.
		try{
			OpenAuxiliarVendaEditorCommand openAuxiliarVenda = new OpenAuxiliarVendaEditorCommand();
			openAuxiliarVenda.setAuxiliarVenda(auxiliar, true);			
			openAuxiliarVenda.execute(null);
		}catch(Exception e){
			NotifierHelper.notifyWarn("Atenção!", "Erro ao abrir o a tela de aux. venda." + e.getMessage());
			log.error(e);
			return;
		}
		
		closeThisEditor();
	}

	/**
	 * Copies each Anvisa, batch and medication field from the consigned item to the NF-e item only
	 * when it is non-null; otherwise the note item keeps its own value.
	 */
	private void setarDadosAnvisaDoProdutoParaItemConsignacao(ItemConsignacaoDevolucao itemConsignacao, ItemNotaFiscal itemNota) {

		if(itemConsignacao.getItem().getCodigoProdutoAnvisa() != null){
			itemNota.setCodigoProdutoAnvisa(itemConsignacao.getItem().getCodigoProdutoAnvisa());
		}
		if(itemConsignacao.getItem().getPrecoMaximoConsumidor() != null){
			itemNota.setPrecoMaximoConsumidor(itemConsignacao.getItem().getPrecoMaximoConsumidor());
		}
		if(itemConsignacao.getItem().getMotivoInsencaoAnvisa() != null){
			itemNota.setMotivoInsencaoAnvisa(itemConsignacao.getItem().getMotivoInsencaoAnvisa());
		}
		if(itemConsignacao.getItem().getNumeroLote() != null){
			itemNota.setNumeroLote(itemConsignacao.getItem().getNumeroLote());
		}
		if(itemConsignacao.getItem().getQuantidadeLote() != null){
			itemNota.setQuantidadeLote(itemConsignacao.getItem().getQuantidadeLote());
		}
		if(itemConsignacao.getItem().getCodigoAgregacao() != null){
			itemNota.setCodigoAgregacao(itemConsignacao.getItem().getCodigoAgregacao());
		}
		if(itemConsignacao.getItem().getDataFabricacaoProdutoMedicamento() != null){
			itemNota.setDataFabricacaoProdutoMedicamento(itemConsignacao.getItem().getDataFabricacaoProdutoMedicamento());
		}
		if(itemConsignacao.getItem().getDataValidadeProdutoMedicamento() != null){
			itemNota.setDataValidadeProdutoMedicamento(itemConsignacao.getItem().getDataValidadeProdutoMedicamento());
		}
	}
	

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Expects a ConsignacaoDevolucaoEditorInput, so any other input fails the cast. The
		// consignment is assigned before carregaConsignacao, which reads its items, and both
		// happen before addComponents builds widgets from them.
		ConsignacaoDevolucaoEditorInput consigInput = (ConsignacaoDevolucaoEditorInput) input;
		consignacao = consigInput.getConsignacao();
		carregaConsignacao();
				
		setShowExcluir(false);
		setInput(input);
		setSite(site);
	}
	
	@Override
	public boolean isDirty() {
		// The dirty state comes from the service, not from the quantities edited on this screen.
		return consignacaoDevolucaoService.isDirty();
	}
	
	/**
	 * Sums taken quantity times unit value rounded to two places, minus the discount, over every
	 * line of the model list, so rows hidden by the search filter still count. For example, lines
	 * worth 45.00 and 12.50 show 57.50. The table is refreshed first.
	 */
	public void calcularValorTotal() throws Exception{
		tvProdutos.refresh();
		
		BigDecimal valor = BigDecimal.ZERO;
		for(ItemConsignacaoDevolucao item : consignacaoDevolucao.getItens()){
			BigDecimal val = BigDecimal.ZERO;
			BigDecimal valorProd = item.getValorItem();
			val = (item.getQuantidadeLevada()).multiply((MoneyHelper.arredondarDuasCasas(valorProd))).subtract(item.getDesconto());
			valor = valor.add(val);
		}
		
		lblValorTotal.setText(NumberFormat.getCurrencyInstance().format(valor));
	}
	
	private boolean isConsignacaoDevolucaoFinalizada(){
		// The consignment counts as finalized whenever getIsEditable is false.
		return !consignacaoDevolucao.getConsignacao().getIsEditable();

	}

	/**
	 * Returns the consignment received from the editor input.
	 */
	public Consignacao getConsignacao() {
		return consignacao;
	}
}
