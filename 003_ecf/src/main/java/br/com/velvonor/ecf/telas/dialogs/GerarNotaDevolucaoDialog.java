/*
 * Lets the user pick which products of a purchase (entry) note to send back and builds an outgoing
 * return NF-e for them in memory. The constructor drops items with no linked product, then
 * verificaNotasDevolucao cuts each remaining item down to the quantity not yet returned by earlier
 * notes that reference this note's access key. createDialogArea shows those items in a checkbox
 * table, keeping the running quantity and value totals in quant and valorTotal. okPressed
 * validates the chosen CFOP and the checked items, then calls montaNotaDevolucao, whose result
 * callers read through getNfeDevolucao once the dialog closes with OK.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ClienteEmpresaException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.EmpresaService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.notaReferenciada.ChaveAcessoReferenciada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.editingSupport.EditarQuantidadeItemDevolucaoNota;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class GerarNotaDevolucaoDialog extends VelvonorDialog {

	private Text txtQuantidade;
	private Text txtValor;
	private CheckboxTableViewer tvProdutos;
	private Button btnSelecionarTodos;
	private Text txtCfop;
	private Text txtDescCfop;
	/**
	 * Flag usada caso a nota contenha produtos não vinculados
	 */
	private boolean naoVinculados = false;
	/**
	 * Entry note being returned; its supplier becomes the recipient and its access key the
	 * referenced key.
	 */
	private NotaFiscalEntrada nf;
	/**
	 * Items still open for return. After construction it holds only items with a product and a
	 * remaining quantity above zero, with their totals scaled to that quantity.
	 */
	private List<ItemNotaFiscalEntrada> itensDevolucao = Lists.newArrayList();
	/**
	 * Checked rows, refilled by buscaItensSelecionados; stays null until that method first runs,
	 * which okPressed checks for.
	 */
	private List<ItemNotaFiscalEntrada> itensSelecionados;

	/**
	 * Running sums of the checked rows. The check listener, the select-all box and
	 * atualizaValorSelecionados all write them, so each update must keep them equal to the sum
	 * over the checked items.
	 */
	private BigDecimal quant = BigDecimal.ZERO; 
	private BigDecimal valorTotal = BigDecimal.ZERO;
	
	/**
	 * Built by montaNotaDevolucao and handed out through getNfeDevolucao; null until a build is
	 * attempted.
	 */
	private NotaFiscal nfeDevolucao;
	/**
	 * Chosen CFOP; null whenever the typed code is blank or not found in mapCodigoDescricaoCfop.
	 */
	private CFOP natureza;
	
	/**
	 * Outgoing CFOPs keyed by code, loaded once per dialog and used to resolve typed codes on each
	 * key release.
	 */
	private final Map<String, CFOP> mapCodigoDescricaoCfop = new CFOPService().getMapCodigoCfopSaida();

	private Logger log = Logger.getLogger(getClass());
	
	/**
	 * Filtering happens here, before the UI exists, so the product-based table columns never see
	 * an item whose getProduto() is null.
	 */
	public GerarNotaDevolucaoDialog(NotaFiscalEntrada nf){
		this.nf = nf;
		this.itensDevolucao = nf.getItensNotaFiscalEntrada();
		List<ItemNotaFiscalEntrada> itensNaoVinculados = Lists.newArrayList();
		for (ItemNotaFiscalEntrada i: itensDevolucao){
			if(i.getProduto() == null){
				itensNaoVinculados.add(i);
				naoVinculados = true;
			}
		}
		// Removal comes after the loop, because removing during a for-each over the same list
		// would throw ConcurrentModificationException.
		itensDevolucao.removeAll(itensNaoVinculados);
		// Needs itensDevolucao and nf set first, since it queries earlier return notes by nf's
		// access key.
		verificaNotasDevolucao();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Six-column grid; the colSpan values below add up to six per row so that each row fills
		// the width.
		area.setLayout(new GridLayout(6, false));
		Label lblFornecedor = new Label(area, SWT.NONE);
		lblFornecedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblFornecedor.setText("Fornecedor");

		Text txtFornecedor = new Text(area, SWT.BORDER);
		txtFornecedor.setEditable(false);
		txtFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		Label lblNotaN = new Label(area, SWT.NONE);
		lblNotaN.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNotaN.setText("Nota Nº");

		Text txtNumeroNota = new Text(area, SWT.BORDER);
		txtNumeroNota.setEditable(false);
		txtNumeroNota.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));

		Label lblEndereco = new Label(area, SWT.NONE);
		lblEndereco.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEndereco.setText("Endereço:");

		Text txtEndereco = new Text(area, SWT.BORDER);
		txtEndereco.setEditable(false);
		txtEndereco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));

		Label lblCfop = new Label(area, SWT.NONE);
		lblCfop.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCfop.setText("Natureza da operação");
		
		// Outgoing CFOP codes used as suggestions by the auto-complete on the CFOP field.
		String[] cfops = new CFOPService().getCodigoSaida();
		
		txtCfop = new Text(area, SWT.BORDER);

		txtCfop.setToolTipText("Para visualizar a lista completa de CFOPs pressione a tecla \"seta para baixo\" ou informe um CFOP manualmente");
		txtCfop.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {

				// Re-resolves the code on every key release, so natureza always matches the
				// current text, with a description or error shown next to it.
				if(txtCfop.getText().trim().equals("")){
					txtDescCfop.setText("Selecione um CFOP utilizando o campo acima.");
					natureza = null;
				}else if(mapCodigoDescricaoCfop.containsKey(txtCfop.getText()) ){
					CFOP cfop = mapCodigoDescricaoCfop.get(txtCfop.getText());
					natureza = cfop;
					txtDescCfop.setText(cfop.getDescricao());
				}else{
					txtDescCfop.setText("CFOP \"" + txtCfop.getText() + "\" não encontrado.");
					natureza = null;
				}

			}
		});
		
		txtCfop.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Suggestions only; natureza is still set by the key listener or the search button.
		new SimpleAutoComplete(txtCfop, cfops);
		
		Button btnSelecionarCfop = new Button(area,SWT.NONE);
		btnSelecionarCfop.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		GridData gdBtnSelecionarCfop = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdBtnSelecionarCfop.widthHint = 124;
		btnSelecionarCfop.setLayoutData(gdBtnSelecionarCfop);
		btnSelecionarCfop.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Returns null when the list dialog is cancelled, which leaves the current CFOP
				// unchanged.
				CFOP cfo = selecionarCfop();
				if(cfo != null){
					natureza = cfo;
					txtCfop.setText(cfo.getCodigo());
					txtDescCfop.setText(cfo.getDescricao());
				}
			}
		});
		btnSelecionarCfop.setText("Selecionar CFOP");
		
		txtDescCfop = new Text(area, SWT.BORDER);
		GridData gdTxtDescCfop = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdTxtDescCfop.widthHint = 374;
		txtDescCfop.setLayoutData(gdTxtDescCfop);
		txtDescCfop.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Cancels the TAB key and moves focus to the next control instead.
				if(e.keyCode == SWT.TAB){
					e.doit = false;
					txtDescCfop.traverse(SWT.TRAVERSE_TAB_NEXT);
				}
			}
		});

		// A check-list viewer; with SWT.CHECK each row carries a checkbox in its first column.
		tvProdutos = CheckboxTableViewer.newCheckList(area, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		tvProdutos.addCheckStateListener(new ICheckStateListener() {
			
			@Override
			public void checkStateChanged(final CheckStateChangedEvent event) {
				// Incremental update: checking a row with quantity 2 and total 10.00 raises the
				// sums by 2 and 10.00, and unchecking it lowers them by the same amounts.
				ItemNotaFiscalEntrada itemSelecionado = (ItemNotaFiscalEntrada) event.getElement();
				if(event.getChecked()){
					quant = quant.add(itemSelecionado.getQuantidade());
					valorTotal = valorTotal.add(itemSelecionado.getValorTotal());
				}else{
					quant = quant.subtract(itemSelecionado.getQuantidade());
					valorTotal = valorTotal.subtract(itemSelecionado.getValorTotal());
				}
				txtValor.setText(NumberFormat.getCurrencyInstance().format(valorTotal));
				txtQuantidade.setText(FormatterHelper.getDecimalFormat(3).format(quant));
			}
		});
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());
		Table tbProdutos = tvProdutos.getTable();
		tbProdutos.setLinesVisible(true);
		tbProdutos.setHeaderVisible(true);
		tbProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 8));
		
		TableViewerColumn tvcDevolver = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcDevolver.setLabelProvider(new ColumnLabelProvider(){
			
			@Override
			public String getText(Object element){
				// Blank text so this first column shows only the row's checkbox.
				return "";
			}
		});
		TableColumn tblclmnDevolver = tvcDevolver.getColumn();
		tblclmnDevolver.setWidth(42);
		tblclmnDevolver.setText("Dev");

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				// getProduto() is non-null here because the constructor removed unlinked items.
				return ((ItemNotaFiscalEntrada) element).getProduto().getCodigoInterno();
			}
		});
		TableColumn tblclmnCdigo = tvcCodigo.getColumn();
		tblclmnCdigo.setWidth(87);
		tblclmnCdigo.setText("Código");

		TableViewerColumn tcvDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		tcvDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				return ((ItemNotaFiscalEntrada) element).getDescricaoProduto();
			}
		});
		TableColumn tblclmnDescrio = tcvDescricao.getColumn();
		tblclmnDescrio.setWidth(286);
		tblclmnDescrio.setText("Descrição");

		TableViewerColumn tvcQuantidade = new TableViewerColumn(tvProdutos, SWT.NONE);
		// The editor receives the dialog itself so that it can call back into it, for example
		// atualizaValorSelecionados, which is public.
		tvcQuantidade.setEditingSupport(new EditarQuantidadeItemDevolucaoNota(tvProdutos, this));
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				return FormatterHelper.getDecimalFormat(3).format(( (ItemNotaFiscalEntrada) element).getQuantidade());
			}
		});
		TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
		tblclmnQuantidade.setWidth(99);
		tblclmnQuantidade.setText("Quantidade");

		TableViewerColumn tvcValorUn = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorUn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				return NumberFormat.getCurrencyInstance().format( ((ItemNotaFiscalEntrada) element).getValorUnitario());
			}
		});
		TableColumn tblclmnValorUn = tvcValorUn.getColumn();
		tblclmnValorUn.setWidth(99);
		tblclmnValorUn.setText("Valor Un.");

		TableViewerColumn tvcValorTotal = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				return NumberFormat.getCurrencyInstance().format( ((ItemNotaFiscalEntrada) element).getValorTotal());
			}
		});
		TableColumn tblclmnValorTotal = tvcValorTotal.getColumn();
		tblclmnValorTotal.setWidth(99);
		tblclmnValorTotal.setText("Valor Total");
		btnSelecionarTodos = new Button(area, SWT.CHECK);
		btnSelecionarTodos.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				// Recomputes from zero instead of adjusting, because setAllChecked does not fire
				// the check listener used for single rows.
				quant = BigDecimal.ZERO;
				valorTotal = BigDecimal.ZERO;
				if(btnSelecionarTodos.getSelection()){
					tvProdutos.setAllChecked(true);
					for (ItemNotaFiscalEntrada item : itensDevolucao) {
						quant = quant.add(item.getQuantidade());
						valorTotal = valorTotal.add(item.getValorTotal());
					}
				}else{
					tvProdutos.setAllChecked(false);
				}
				
				txtValor.setText(NumberFormat.getCurrencyInstance().format(valorTotal));
				txtQuantidade.setText(FormatterHelper.getDecimalFormat(3).format(quant));
			}
		});
		btnSelecionarTodos.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btnSelecionarTodos.setText("Selecionar Todos");

		Label lblQuantidade = new Label(area, SWT.NONE);
		lblQuantidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblQuantidade.setText("Quantidade:");

		txtQuantidade = new Text(area, SWT.BORDER);
		txtQuantidade.setEditable(false);
		GridData gdTxtQuantidade = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		gdTxtQuantidade.widthHint = 112;
		txtQuantidade.setLayoutData(gdTxtQuantidade);
		// Initial zero display until the first check event formats the real sums.
		txtQuantidade.setText("0,000");

		Label lblValorTotal = new Label(area, SWT.NONE);
		lblValorTotal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorTotal.setText("Valor Total");

		txtValor = new Text(area, SWT.BORDER);
		txtValor.setEditable(false);
		txtValor.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		txtValor.setText("R$ 0,00");
		
		// Raised in the constructor after unlinked items were filtered out.
		if(naoVinculados){
			NotifierHelper.notifyWarn("Atenção!", "Alguns produtos desta nota não foram vinculados e portanto não serão exibidos");
		}
		
		// With nothing left to return, the dialog closes as cancelled once it is shown.
		if(itensDevolucao.isEmpty()){
			NotifierHelper.notifyWarn("Atenção!", "Todos os produtos desta nota foram devolvidos");
			// Deferred with asyncExec so cancelPressed runs after createDialogArea returns and the
			// dialog is built.
			Display.getDefault().asyncExec(this::cancelPressed);
		}

		// The viewer gets the same list the dialog keeps, so its rows are exactly the items open
		// for return.
		tvProdutos.setInput(itensDevolucao);
		txtFornecedor.setText(nf.getFornecedor().getNome());
		txtNumeroNota.setText(nf.getNumero().toString());
		// Address shown as "street, number - municipality", using the municipality's own label
		// with the state.
		txtEndereco.setText(nf.getFornecedor().getEndereco() + ", " + nf.getFornecedor().getNumero() + " - " + nf.getFornecedor().getMunicipio().getMunicipioSiglaEstado());
		// Puts the cursor in the CFOP field, which must be filled before OK is accepted.
		txtCfop.forceFocus();
	
		return area;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels, width by height.
		return new Point(767, 535);
	}
	@Override
	protected void okPressed() {
		try{
			// Order matters: the nature must be set and be an outgoing one before items are
			// gathered. The "E" check rejects an incoming CFOP typed in by hand even though the
			// lookup map holds outgoing codes. The dialog only closes with OK when
			// montaNotaDevolucao builds the whole note.
			if(this.natureza == null){
				NotifierHelper.notifyErro("Ocorreu um erro", "Deve ser selecionado a Natureza");
				txtCfop.forceFocus();
				return;
			}else if(natureza.getTipoCfop().getEntradaSaida().equals("E")){
				NotifierHelper.notifyErro("Ocorreu um erro", "A natureza da operação informada não é de saída");
				txtCfop.forceFocus();
				txtCfop.selectAll();
				return;
			}
			buscaItensSelecionados();
			if(itensSelecionados == null || itensSelecionados.isEmpty()){
				NotifierHelper.notifyErro("Ocorreu um erro", "Precisa ter ao menos um item marcado para devolver.");
				return;
			}
			if(!montaNotaDevolucao()){
				return;
			}
		}catch (Exception e) {
			log.error("Ocorreu um erro ao gerar a nota fiscal de devolução", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao gerar a nota.");
			return;
		}
		// Reached only when every check passed and montaNotaDevolucao returned true.
		super.okPressed();
	}
	
	/**
	 * Builds the return NF-e in memory with purpose "4", sent to the supplier and referencing the
	 * entry note by its access key. An item whose product has no tax setup, or a failure in the
	 * loop, stops the build with a message and returns false, so okPressed keeps the dialog open.
	 */
	protected boolean montaNotaDevolucao(){
		try {
			// A new note on every call, so retrying OK after a failed build starts again from an
			// empty note.
			nfeDevolucao = new NotaFiscalViewModel().novaNotaFiscal();
			// Maps the company's emission-form preference: "normal" gives "1", "svc" gives "6",
			// and any other value gives "3".
			nfeDevolucao.setTipoEmissao(PreferenciaHelper.getPreferenciaEmpresaLogada().getForma().equals("normal") ? "1" : PreferenciaHelper.getPreferenciaEmpresaLogada().getForma().equals("svc") ? "6" : "3");
			nfeDevolucao.getNotaFiscalId().setAmbiente(PreferenciaHelper.getAmbienteNfe().getCodigo());
			nfeDevolucao.getNotaFiscalId().setTipoFaturamento(1);
			nfeDevolucao.setEmpresa(new EmpresaService().findEmpresa(EmpresaHelper.getEmpresaLogada().getId()));
			nfeDevolucao.setEmitente(new ClienteFornecedorService().find(EmpresaHelper.getEmpresaLogada().getCliFor().getId()));
			// The supplier of the entry note receives the returned goods.
			nfeDevolucao.setDestinatario(nf.getFornecedor());
			nfeDevolucao.setFinalidade("4");
			ChaveAcessoReferenciada chave = new ChaveAcessoReferenciada();
			chave.setNotaFiscal(nfeDevolucao);
			chave.setChaveAcesso(nf.getChaveAcesso());
			nfeDevolucao.adicionarChaveAcessoReferenciada(chave);
			nfeDevolucao.setNatureza(natureza);
			// Cuts the description to its first 69 characters; an 80-character description keeps
			// characters 0 to 68.
			nfeDevolucao.setDescricaoNatureza(natureza.getDescricao().length() > 69 ? natureza.getDescricao().substring(0, 69) : natureza.getDescricao());
			nfeDevolucao.setNotaFiscalEntrada(nf);
			
			// Products without a tax setup, loaded once before the loop rather than once per item.
			List<Produto> np = new ProdutoService().findAllNaoParametrizado();
			
			for (ItemNotaFiscalEntrada item : itensSelecionados) {
				
				try {
					
					// Stops on the first item lacking a tax setup; items already added stay in
					// nfeDevolucao, but okPressed keeps the dialog open.
					if( np.contains( item.getProduto() ) ){
						MessageHelper.openErrorStatus("O produto [" + item.getProduto().getCodigoDescricao() + "] ou seu NCM não possui parametrização", "O produto ou seu NCM não possui parametrização. Verifique");
						return false;
					}
					ItemNotaFiscal notaFiscalItem = new ItemNotaFiscal();
					notaFiscalItem.setProduto(item.getProduto());
					// Quantity, discount and total are the remaining amounts computed by
					// verificaNotasDevolucao, not the note's original figures.
					notaFiscalItem.setQuantidade(item.getQuantidade());
					notaFiscalItem.setValorDesconto(item.getValorDesconto());
					notaFiscalItem.setValorUnitario(item.getValorUnitario());
					// Taken from the product record rather than the entry item's own description.
					notaFiscalItem.setDescricaoProduto(item.getProduto().getDescricao());
					notaFiscalItem.setValorTotal(item.getValorTotal());
	
					// The item is not yet linked to the note at this point, so the recipient is read
					// from the note being built.
					AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVenda(item.getProduto(),
							new Date(), natureza, nfeDevolucao.getDestinatario());
	
					// Rates, tax codes, item CFOP and item type all come from the tax rule
					// resolved for product, date, nature and recipient.
					notaFiscalItem.setAliquotaIcms(trib.aliquotaIcms());
					notaFiscalItem.setAliquotaIpi(trib.aliquotaIpi());
					notaFiscalItem.setAliquotaPis(trib.aliquotaPis());
					notaFiscalItem.setAliquotaCofins(trib.aliquotaCofins());
					notaFiscalItem.setCstIcms(trib.getCstIcms());
					notaFiscalItem.setCstIpi(trib.getCstIpi());
					notaFiscalItem.setCstPisCofins(trib.getCstPisCofins());
					notaFiscalItem.setCfop(trib.getCfop());
					notaFiscalItem.setTipoItem(trib.getTipoItem());
					// One-based positions in insertion order: the first item gets 1, the second 2.
					notaFiscalItem.setPosicaoItem(nfeDevolucao.getItensNotaFiscal().size()+1);
					notaFiscalItem.setNotaFiscal(nfeDevolucao);
					nfeDevolucao.getItensNotaFiscal().add(notaFiscalItem);
				} catch (Exception e) {
					log.error("Ocorreu um erro ao montar a NF-e de devolução", e);
					NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao gerar a nota. Entre em contato com suporte.");
					return false;
				}
			}
		} catch (ClienteEmpresaException e1) {
			log.error("Ocorreu um erro ao montar a NF-e de devolução", e1);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao gerar a nota. Entre em contato com suporte.");
			return false;
		} 
		return true;
	}
	
	protected void buscaItensSelecionados(){
		// A new list on every call, filled from the viewer's current checked rows.
		itensSelecionados = Lists.newArrayList();
		
		for(Object o:tvProdutos.getCheckedElements()){
			itensSelecionados.add((ItemNotaFiscalEntrada)o);
		}
		
	}
	
	@Override
	public String getTitleDialog() {
		return "Produtos para devolução";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione os produtos que deseja devolver";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
	
	/**
	 * Recomputes both sums from scratch over the checked rows rather than adjusting them, so the
	 * totals stay right after a row's quantity or value changes.
	 */
	public void atualizaValorSelecionados(){
		buscaItensSelecionados();
		quant = BigDecimal.ZERO;
		valorTotal = BigDecimal.ZERO;
		for (ItemNotaFiscalEntrada item : itensSelecionados) {
			if(tvProdutos.getChecked(item)){
				quant = quant.add(item.getQuantidade());
				valorTotal = valorTotal.add(item.getValorTotal());
				txtValor.setText(NumberFormat.getCurrencyInstance().format(valorTotal));			
				txtQuantidade.setText(FormatterHelper.getDecimalFormat(3).format(quant));
			}			
		}		
		// Repeated after the loop so the fields show zero when nothing is checked.
		txtValor.setText(NumberFormat.getCurrencyInstance().format(valorTotal));
		txtQuantidade.setText(FormatterHelper.getDecimalFormat(3).format(quant));
	}
	
	protected CFOP selecionarCfop() {
		
		CFOPService cfopService = new CFOPService();
		// Only outgoing CFOPs are offered, the same set the auto-complete suggests.
		List<CFOP> csts = cfopService.findAllSaida();
		
		ElementListSelectionDialog elsd = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider(){
			@Override
			public String getText(Object element) {
				return ((CFOP)element).getCodigo() + " - " + ((CFOP)element).getDescricao();
			}
		});
		elsd.setElements(csts.toArray());
		elsd.setTitle("CFOPs");
		elsd.setMessage("Selecione um CFOP ou filtre pelo código");

		if(elsd.open() == Window.OK){
			// Single selection; with OK the first result is the chosen CFOP.
			return (CFOP) elsd.getFirstResult();
		}
		
		return null;
	}

	/**
	 * Per-unit total and discount are taken before the quantity is reduced. Example: quantity 10,
	 * total 100.00, discount 5.00, 4 already returned gives quantity 6, total 10.00 × 6 = 60.00,
	 * discount 0.50 × 6 = 3.00.
	 */
	protected void verificaNotasDevolucao() {
		List<ItemNotaFiscalEntrada> produtosExcluir = Lists.newArrayList();
		for (ItemNotaFiscalEntrada itemEntrada : itensDevolucao) {
			BigDecimal valorUnitarioComDesconto = MoneyHelper.dividir(itemEntrada.getValorTotal(), itemEntrada.getQuantidade());
			BigDecimal descontoPorItem = MoneyHelper.dividir(itemEntrada.getValorDesconto(), itemEntrada.getQuantidade());
			itemEntrada.setQuantidade(itemEntrada.getQuantidade().subtract(getQuantidadeDevolvida(itemEntrada)));
			// Items with nothing left (zero, or below zero when more was returned than bought) are
			// collected and removed after the loop.
			if(itemEntrada.getQuantidade().compareTo(BigDecimal.ZERO) > 0){
				itemEntrada.setValorTotal(MoneyHelper.multiplicar(valorUnitarioComDesconto, itemEntrada.getQuantidade()));
				itemEntrada.setValorDesconto(MoneyHelper.multiplicar(descontoPorItem, itemEntrada.getQuantidade()));
			}else{
				produtosExcluir.add(itemEntrada);
			}
		}
		if(!produtosExcluir.isEmpty())
		itensDevolucao.removeAll(produtosExcluir);
	}
	
	/**
	 * Sums the quantities of this item's product over every item of every note that references the
	 * entry note's access key. Example: earlier returns of 3 and 2 give 5. It queries the service
	 * on each call, once for each item checked in verificaNotasDevolucao.
	 */
	public BigDecimal getQuantidadeDevolvida(ItemNotaFiscalEntrada itemEntrada){
		List<NotaFiscal> notas = new NotaFiscalService().getNotasFiscaisByChaveReferenciada(nf.getChaveAcesso());
		BigDecimal retorno = BigDecimal.ZERO;
		for (NotaFiscal nota : notas) {
			for (ItemNotaFiscal item : nota.getItensNotaFiscal()) {
				// Matches by product equality, so every line of the same product on a return note
				// counts.
				if(item.getProduto().equals(itemEntrada.getProduto())){
					retorno = MoneyHelper.somar(retorno, item.getQuantidade());
				}
			}
		}
		return retorno;		
	}
	
	/**
	 * Null until OK has been pressed at least once with valid input; after a successful OK it
	 * holds the fully built note.
	 */
	public NotaFiscal getNfeDevolucao() {
		return nfeDevolucao;
	}

	/**
	 * Replaces the built note; montaNotaDevolucao overwrites it again on the next build.
	 */
	public void setNfeDevolucao(NotaFiscal nfeDevolucao) {
		this.nfeDevolucao = nfeDevolucao;
	}
}
