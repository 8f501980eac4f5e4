package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.SituacaoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;
import br.com.velvonor.ecf.dominio.modelo.situacao.TipoArquivoEnum;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Fills the dialog area of VelvonorDialog and answers its title, message and image hooks; the
 * report values live in the fields below, not in the widgets.
 */
public class ParametrosRelatorioPedidoDialog extends VelvonorDialog {
	/**
	 * Adapts the widgets to the forms look, so most buttons and labels are passed through it after
	 * they are created.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Starts with every situação; findSituacaoByStatus replaces it with the list for one status,
	 * and the situação combo is re-fed from it.
	 */
	private List<Situacao> situacoes = new SituacaoService().findAll();
	private Text txtCliente;
	private ClienteFornecedor cliente;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Date dataInicial;
	private Date dataFinal;
	private Button btnTodos;
	private Button btnAberto;
	private Button btnFechado;
	private Button btnCancelado;
	private Combo comboSituacao;
	private ComboViewer cvSituacao;
	private Situacao situacao;
	private Button btnConcluidoParcialmente;
	private Button btnEmAndamento;
	private Button btnConcluido;
	private Button btnNotaGerada;
	private boolean concluido;
	private boolean concluidoParcialmente;
	private boolean emAndamento;
	private boolean notaGerada;
	private boolean aberto;
	private boolean fechado;
	private boolean cancelado;
	private Text txtVendedor;
	/**
	 * Starts as an empty string; only the grouping combo's modify listener replaces it with one of
	 * the combo's labels.
	 */
	private String agrupamento = new String();
	private String ordenacao = new String();
	/**
	 * Read once from the logged company's preferences; it decides whether the lot section exists
	 * and which initial size is used.
	 */
	private boolean utilizarLotePedido = PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarLotePedido();
	private Text txtProduto;
	/**
	 * Set by the product search, cleared by its clear button; getProdutoId exposes only its id.
	 */
	private Produto produto = null;
	private Text txtNumeroLote;
	/**
	 * Filled in okPressed from the lot text box; it stays null when the lot section was not built.
	 */
	private String nmrLote;
	private Funcionario vendedor;
	
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// Each row must fill seven columns: label (1), text (4), search button (1) and clear
		// button (1) give 1 + 4 + 1 + 1 = 7.
		container.setLayout(new GridLayout(7, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblCliente = new Label(container, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCliente.setText("Cliente");
		
		txtCliente = new Text(container, SWT.BORDER);
		// The client text is filled only by the search dialog, so the user cannot type into it.
		txtCliente.setEditable(false);
		txtCliente.setEnabled(false);
		GridData gdTxtCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gdTxtCliente.widthHint = 229;
		txtCliente.setLayoutData(gdTxtCliente);
		
		Button btnSelecionar = new Button(container, SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor cf = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();

				// A cancelled search returns null and leaves the previously chosen client and its
				// text as they were.
				if(cf != null) {
					cliente = cf;
					txtCliente.setText(cliente.getNomeFantasia()+" - "+cliente.getCpfCnpj());
				}
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionar, true, true);
		
		Button btnLimpar = formToolkit.createButton(container, "", SWT.NONE);
		btnLimpar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears the field and the text together so the report and the screen agree that
				// no client filter applies.
				cliente = null;
				txtCliente.setText("");
			}
		});
		btnLimpar.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimpar, true, true);
		
		
		Label lblVendedor = new Label(container, SWT.NONE);
		lblVendedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblVendedor.setAlignment(SWT.RIGHT);
		formToolkit.adapt(lblVendedor, true, true);
		lblVendedor.setText("Vendedor");
		
		txtVendedor = new Text(container, SWT.BORDER);
		txtVendedor.setEnabled(false);
		GridData gdTxtVendedor = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gdTxtVendedor.widthHint = 237;
		txtVendedor.setLayoutData(gdTxtVendedor);
		formToolkit.adapt(txtVendedor, true, true);
		
		Button btnSelecionarVendedor = new Button(container, SWT.NONE);
		btnSelecionarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Funcionario selecionado = DialogHelper.openFuncionarioSelectionDialog();

				// As with the client, a null result from the seller dialog keeps the former
				// seller.
				if (selecionado != null) {
					vendedor = selecionado;
					txtVendedor.setText(vendedor.getNome());
				}
			}
		});
		formToolkit.adapt(btnSelecionarVendedor, true, true);
		btnSelecionarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimparVendedor = new Button(container, SWT.NONE);
		btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing the field is what removes the seller filter; getVendedor returns null
				// afterwards.
				vendedor = null;
				txtVendedor.setText("");
			}
		});
		formToolkit.adapt(btnLimparVendedor, true, true);
		btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		Label lblDataInicial = new Label(container, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataInicial.setText("Per\u00edodo");
		
		// Empty filler cell; the period row is label, filler, start date, "Até", end date and two
		// fillers, seven cells in all.
		new Label(container, SWT.NONE);
		
		GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 90;
		
		dtInicial = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.INICIO);
		dtInicial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		// This call replaces the layout data set just above, so the start date ends up one column
		// wide with a 90 pixel width hint.
		dtInicial.setLayoutData(gdDtInicial);
		
		Label lblNewLabel = new Label(container, SWT.NONE);
		lblNewLabel.setText("At\u00e9");

		dtFinal = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.FIM);
		GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtFinal.widthHint = 90;
		dtFinal.setLayoutData(gdDtFinal);
		// These two fillers close the period row so the status section starts on a new row.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		// The status section spans all seven columns of the container.
		Section sctnStatus = formToolkit.createSection(container, Section.TITLE_BAR);
		GridData gdSctnStatus = new GridData(SWT.FILL, SWT.FILL, false, false, 7, 1);
		gdSctnStatus.widthHint = 316;
		sctnStatus.setLayoutData(gdSctnStatus);
		formToolkit.paintBordersFor(sctnStatus);
		sctnStatus.setText("Status");
		
		Composite compositeStatus = formToolkit.createComposite(sctnStatus, SWT.NONE);
		formToolkit.paintBordersFor(compositeStatus);
		sctnStatus.setClient(compositeStatus);
		// Two columns, so the checkboxes fill in pairs, and each label below sits beside its
		// combo.
		compositeStatus.setLayout(new GridLayout(2, false));
		
		btnTodos = new Button(compositeStatus, SWT.CHECK);
		btnTodos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnAberto.setSelection(btnTodos.getSelection());
				btnConcluido.setSelection(btnTodos.getSelection());
				btnCancelado.setSelection(btnTodos.getSelection());
				btnConcluidoParcialmente.setSelection(btnTodos.getSelection());
				btnEmAndamento.setSelection(btnTodos.getSelection());
				btnNotaGerada.setSelection(btnTodos.getSelection());
				btnFechado.setSelection(btnTodos.getSelection());

				verificaSelecaoStatus();
			}
		});
		btnTodos.setSelection(true);
		btnTodos.setText("Todos");
		
		btnConcluidoParcialmente = new Button(compositeStatus, SWT.CHECK);
		GridData gdBtnConcluidoParcialmente = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdBtnConcluidoParcialmente.widthHint = 197;
		btnConcluidoParcialmente.setLayoutData(gdBtnConcluidoParcialmente);
		btnConcluidoParcialmente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnTodos.setSelection(false);

				if (btnAberto.getSelection() && 
					btnConcluido.getSelection() &&
					btnCancelado.getSelection() &&
					btnConcluidoParcialmente.getSelection() &&
					btnEmAndamento.getSelection() &&
					btnNotaGerada.getSelection() &&
					btnFechado.getSelection()) {

						btnTodos.setSelection(true);

				}
				verificaSelecaoStatus();
			}
		});
		formToolkit.adapt(btnConcluidoParcialmente, true, true);
		btnConcluidoParcialmente.setSelection(true);
		btnConcluidoParcialmente.setText("Conclu\u00eddo parcialmente");
		
		btnAberto = new Button(compositeStatus, SWT.CHECK);
		btnAberto.setSize(78, 24);
		btnAberto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnTodos.setSelection(false);

				if (btnAberto.getSelection() && 
					btnConcluido.getSelection() &&
					btnCancelado.getSelection() &&
					btnConcluidoParcialmente.getSelection() &&
					btnEmAndamento.getSelection() &&
					btnNotaGerada.getSelection() &&
					btnFechado.getSelection()) {

						btnTodos.setSelection(true);	

				}
				verificaSelecaoStatus();
			}
		});
		btnAberto.setSelection(true);
		btnAberto.setText("Aberto");
		
		btnEmAndamento = new Button(compositeStatus, SWT.CHECK);
		btnEmAndamento.setSize(129, 24);
		btnEmAndamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnTodos.setSelection(false);

				if (btnAberto.getSelection() && 
					btnConcluido.getSelection() &&
					btnCancelado.getSelection() &&
					btnConcluidoParcialmente.getSelection() &&
					btnEmAndamento.getSelection() &&
					btnNotaGerada.getSelection() &&
					btnFechado.getSelection()) {

						btnTodos.setSelection(true);
					
				}
				verificaSelecaoStatus();
			}
		});
		formToolkit.adapt(btnEmAndamento, true, true);
		btnEmAndamento.setSelection(true);
		btnEmAndamento.setText("Em Andamento");
		
		btnFechado = new Button(compositeStatus, SWT.CHECK);
		btnFechado.setSize(83, 24);
		formToolkit.adapt(btnFechado, true, true);
		btnFechado.setText("Fechado");
		btnFechado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnTodos.setSelection(false);

				if (btnAberto.getSelection() && 
					btnConcluido.getSelection() &&
					btnCancelado.getSelection() &&
					btnConcluidoParcialmente.getSelection() &&
					btnEmAndamento.getSelection() &&
					btnNotaGerada.getSelection() &&
					btnFechado.getSelection()) {

						btnTodos.setSelection(true);	
					}
				verificaSelecaoStatus();
			}
		});
		btnFechado.setSelection(true);
		
		btnCancelado = new Button(compositeStatus, SWT.CHECK);
		btnCancelado.setSize(96, 24);
		btnCancelado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnTodos.setSelection(false);

				if (btnAberto.getSelection() && 
					btnConcluido.getSelection() &&
					btnCancelado.getSelection() &&
					btnConcluidoParcialmente.getSelection() &&
					btnEmAndamento.getSelection() &&
					btnNotaGerada.getSelection() &&
					btnFechado.getSelection()) {

						btnTodos.setSelection(true);	
				}
				verificaSelecaoStatus();
			}
		});
		btnCancelado.setSelection(true);
		btnCancelado.setText("Cancelado");
		
		btnConcluido = new Button(compositeStatus, SWT.CHECK);
		btnConcluido.setSize(93, 24);
		btnConcluido.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnTodos.setSelection(false);

				if (btnAberto.getSelection() && 
					btnConcluido.getSelection() &&
					btnCancelado.getSelection() &&
					btnConcluidoParcialmente.getSelection() &&
					btnEmAndamento.getSelection() &&
					btnNotaGerada.getSelection() &&
					btnFechado.getSelection()) {

						btnTodos.setSelection(true);	
					}
				verificaSelecaoStatus();
			}
		});
		btnConcluido.setSelection(true);
		btnConcluido.setText("Conclu\u00eddo");
		
		btnNotaGerada = new Button(compositeStatus, SWT.CHECK);
		btnNotaGerada.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnNotaGerada.setSize(112, 24);
		btnNotaGerada.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnTodos.setSelection(false);

				if (btnAberto.getSelection() && 
					btnConcluido.getSelection() &&
					btnCancelado.getSelection() &&
					btnConcluidoParcialmente.getSelection() &&
					btnEmAndamento.getSelection() &&
					btnNotaGerada.getSelection() &&
					btnFechado.getSelection()) {

						btnTodos.setSelection(true);	
					}
				verificaSelecaoStatus();
			}
		});
		formToolkit.adapt(btnNotaGerada, true, true);
		btnNotaGerada.setText("Nota Gerada");
		btnNotaGerada.setSelection(true);
		
		Label lblSituao = new Label(compositeStatus, SWT.NONE);
		formToolkit.adapt(lblSituao, true, true);
		lblSituao.setText("Situa\u00e7\u00e3o");
		
		// Read-only, so the user can only pick from the situações currently loaded in the
		// situacoes list.
		cvSituacao = new ComboViewer(compositeStatus, SWT.READ_ONLY);
		cvSituacao.setContentProvider(ArrayContentProvider.getInstance());
		cvSituacao.setInput(situacoes);
		
		comboSituacao = cvSituacao.getCombo();

		GridData gdcomboSituacao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdcomboSituacao.widthHint = 219;

		comboSituacao.setLayoutData(gdcomboSituacao);
		// Keeps the situacao field in step with the combo whenever its text changes.
		comboSituacao.addModifyListener(e -> {
			ISelection selecionado = cvSituacao.getSelection();
			if(selecionado != null)
				situacao = (Situacao) SelectionHelper.getObject(selecionado);
		});
		cvSituacao.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				// Shows each situação by its description.
				Situacao situacao = (Situacao) element;
				return situacao.getDescricao();
			}
		});
		formToolkit.paintBordersFor(comboSituacao);

		Label lblAgrupamento = new Label(compositeStatus, SWT.NONE);
		formToolkit.adapt(lblAgrupamento, true, true);
		lblAgrupamento.setText("Agrupamento");

		// The chosen label itself is stored in agrupamento, so the caller receives "Status",
		// "Cliente" or "Vendedor" as text.
		ComboViewer cvAgrupamento = new ComboViewer(compositeStatus, SWT.READ_ONLY);
		cvAgrupamento.setContentProvider(ArrayContentProvider.getInstance());
		cvAgrupamento.setInput(new String[] { "Status", "Cliente", "Vendedor" });

		Combo comboAgrupamento = cvAgrupamento.getCombo();

		GridData gdComboAgrupamento = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboAgrupamento.widthHint = 219;

		comboAgrupamento.setLayoutData(gdComboAgrupamento);
		// The first option is shown on screen; the modify listener is added only afterwards, so
		// this initial pick does not pass through it.
		comboAgrupamento.select(0);

		comboAgrupamento.addModifyListener(e -> {
			ISelection selecionado = cvAgrupamento.getSelection();
			if (selecionado != null)
				agrupamento = (String) SelectionHelper.getObject(selecionado);
		});

		cvAgrupamento.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element.toString();
			}
		});

		formToolkit.paintBordersFor(comboAgrupamento);

		Label lblOrdenacao = new Label(compositeStatus, SWT.NONE);
		formToolkit.adapt(lblOrdenacao, true, true);
		lblOrdenacao.setText("Ordena\u00e7\u00e3o");

		ComboViewer cvOrdenacao = new ComboViewer(compositeStatus, SWT.READ_ONLY);
		cvOrdenacao.setContentProvider(ArrayContentProvider.getInstance());
		// As with grouping, the label "Data" or "Numero Pedido" is what ordenacao receives.
		cvOrdenacao.setInput(new String[] { "Data", "Numero Pedido" });

		Combo comboOrdenacao = cvOrdenacao.getCombo();

		GridData gdComboOrdenacao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboOrdenacao.widthHint = 219;

		comboOrdenacao.setLayoutData(gdComboOrdenacao);
		comboOrdenacao.select(0);

		comboOrdenacao.addModifyListener(e -> {
			ISelection selecionado = cvOrdenacao.getSelection();
			if (selecionado != null)
				ordenacao = (String) SelectionHelper.getObject(selecionado);
		});

		cvOrdenacao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element.toString();
			}
		});

		formToolkit.paintBordersFor(comboOrdenacao);

		// Without this preference, txtProduto and txtNumeroLote remain null, which okPressed and
		// getProdutoId allow for.
		if (this.utilizarLotePedido) {

			Section sctnLote = formToolkit.createSection(container, Section.TITLE_BAR);
			GridData gdSctnLote = new GridData(SWT.FILL, SWT.FILL, false, false, 7, 1);
			gdSctnLote.widthHint = 316;
			sctnLote.setLayoutData(gdSctnLote);
			formToolkit.paintBordersFor(sctnLote);
			sctnLote.setText("Lote");

			Composite compositeLote = formToolkit.createComposite(sctnLote, SWT.NONE);
			formToolkit.paintBordersFor(compositeLote);
			sctnLote.setClient(compositeLote);

			// The product row fills all seven columns: label (1), text (4) and the two buttons.
			compositeLote.setLayout(new GridLayout(7, false));

			Label lblProduto = new Label(compositeLote, SWT.NONE);
			lblProduto.setText("Produto");
			lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblProduto, true, true);

			txtProduto = new Text(compositeLote, SWT.BORDER);
			txtProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
			// As with the client, the product text is filled only through the search dialog.
			txtProduto.setEditable(false);
			txtProduto.setEnabled(false);
			gdSctnLote.widthHint = 229;

			Button btnSelectProduto = new Button(compositeLote, SWT.NONE);
			btnSelectProduto.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Opens the product search. A cancelled search keeps the previously chosen
					// product and its text.
					Produto selecionado = openSelecaoProduto();
					if (selecionado != null)
						produto = selecionado;
					setTextProduto(produto);
				}
			});
			btnSelectProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
			formToolkit.adapt(btnSelectProduto, true, true);

			Button btnLimparProduto = new Button(compositeLote, SWT.NONE);
			btnLimparProduto.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// setTextProduto leaves the text unchanged when given null, so the text is
					// blanked here first.
					txtProduto.setText("");
					produto = null;
					setTextProduto(produto);
				}
			});
			btnLimparProduto.setImage(ImageEnum.ICONE_LIMPAR.getImage());
			formToolkit.adapt(btnLimparProduto, true, true);

			Label lblLote = new Label(compositeLote, SWT.NONE);
			lblLote.setText("Lote");
			formToolkit.adapt(lblLote, true, true);

			txtNumeroLote = new Text(compositeLote, SWT.BORDER);
			txtNumeroLote.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

			new Label(compositeLote, SWT.NONE);
			new Label(compositeLote, SWT.NONE);

		}

		verificaSelecaoStatus();
		
		return container;
	}

	@Override
	protected Point getInitialSize() {
		// The lot section adds 53 pixels of height: 568 against 515.
		if (utilizarLotePedido)
			return new Point(410, 568);
		return new Point(410, 515);
	}
	
	@Override
	protected void okPressed() {
		// The dates are read first because both are required; the checkbox values are copied only
		// when both exist.
		setarData();
		if(dataInicial != null && dataFinal != null) {
			// The status values are copied only here, so the getters return false until OK
			// succeeds.
			aberto = btnAberto.getSelection();
			concluido = btnConcluido.getSelection();
			cancelado = btnCancelado.getSelection();
			concluidoParcialmente = btnConcluidoParcialmente.getSelection();
			emAndamento = btnEmAndamento.getSelection();
			notaGerada = btnNotaGerada.getSelection();
			fechado = btnFechado.getSelection();
			// o campo de lote só existe quando a empresa utiliza lote no pedido
			nmrLote = txtNumeroLote != null ? txtNumeroLote.getText().trim() : null;
			
			// When several statuses (or none) are checked, the combo is disabled and any situação
			// held over is dropped from the result.
			if (!comboSituacao.isEnabled())
				setSituacao(null);
				
			// Reached only with a full period; otherwise the dialog stays open and shows the error
			// below.
			super.okPressed();
		}else {
			setErrorMessage("Informe o per\u00edodo");
		}
	}

	/**
	 * Enables the situação combo only when exactly one status is checked; every other combination
	 * disables it and clears its selection. The checks run in order, and a later disabling block
	 * can undo an earlier one.
	 */
	private void verificaSelecaoStatus() {
		if (btnTodos.getSelection()) {
			comboSituacao.setEnabled(false);
			cvSituacao.setSelection(StructuredSelection.EMPTY);
		}
			
		// One block per status: when only that status is checked, the combo is enabled and loaded
		// with that status's situações. For example, with only Cancelado checked, the block below
		// loads the CANCELADO list and none of the later blocks matches.
		if (btnAberto.getSelection()
				&& !btnCancelado.getSelection()
				&& !btnConcluido.getSelection()
				&& !btnConcluidoParcialmente.getSelection()
				&& !btnNotaGerada.getSelection()
				&& !btnEmAndamento.getSelection()
				&& !btnFechado.getSelection()) {
			
				comboSituacao.setEnabled(true);
				findSituacaoByStatus(Status.ABERTO);
		}
		
		if (btnCancelado.getSelection()
				&& !btnAberto.getSelection()
				&& !btnConcluido.getSelection()
				&& !btnConcluidoParcialmente.getSelection()
				&& !btnNotaGerada.getSelection()
				&& !btnEmAndamento.getSelection()
				&& !btnFechado.getSelection()) {
			
				comboSituacao.setEnabled(true);
				findSituacaoByStatus(Status.CANCELADO);
		}
		
		if (btnConcluido.getSelection()
				&& !btnAberto.getSelection()
				&& !btnCancelado.getSelection()
				&& !btnConcluidoParcialmente.getSelection()
				&& !btnNotaGerada.getSelection()
				&& !btnEmAndamento.getSelection()
				&& !btnFechado.getSelection()) {
			
				comboSituacao.setEnabled(true);
				findSituacaoByStatus(Status.CONCLUIDO);
		}
		
		if (btnConcluidoParcialmente.getSelection()
				&& !btnAberto.getSelection()
				&& !btnCancelado.getSelection()
				&& !btnConcluido.getSelection()
				&& !btnNotaGerada.getSelection()
				&& !btnEmAndamento.getSelection()
				&& !btnFechado.getSelection()) {
			
				comboSituacao.setEnabled(true);
				findSituacaoByStatus(Status.PARCIAL_CONCLUIDO);
		}
		
		if (btnNotaGerada.getSelection()
				&& !btnAberto.getSelection()
				&& !btnCancelado.getSelection()
				&& !btnConcluido.getSelection()
				&& !btnConcluidoParcialmente.getSelection()
				&& !btnEmAndamento.getSelection()
				&& !btnFechado.getSelection()) {
			
				comboSituacao.setEnabled(true);
				findSituacaoByStatus(Status.NOTA_GERADA);
		}
		
		
		if (btnEmAndamento.getSelection()
				&& !btnAberto.getSelection()
				&& !btnCancelado.getSelection()
				&& !btnConcluido.getSelection()
				&& !btnConcluidoParcialmente.getSelection()
				&& !btnNotaGerada.getSelection()
				&& !btnFechado.getSelection()) {
			
				comboSituacao.setEnabled(true);
				findSituacaoByStatus(Status.EM_ANDAMENTO);
		}
		
		if (btnFechado.getSelection()
				&& !btnAberto.getSelection()
				&& !btnCancelado.getSelection()
				&& !btnConcluido.getSelection()
				&& !btnConcluidoParcialmente.getSelection()
				&& !btnNotaGerada.getSelection()
				&& !btnEmAndamento.getSelection()) {
			
				comboSituacao.setEnabled(true);
				findSituacaoByStatus(Status.FECHADO);
		}
		
		// One block per status: if that status is checked together with any other, the combo is
		// disabled and emptied. Checking Aberto as well as Cancelado makes this block true.
		if (btnAberto.getSelection()
				&& (btnCancelado.getSelection()
				|| btnConcluido.getSelection()
				|| btnConcluidoParcialmente.getSelection()
				|| btnNotaGerada.getSelection()
				|| btnEmAndamento.getSelection()
				|| btnFechado.getSelection())) {
			
				comboSituacao.setEnabled(false);
				cvSituacao.setSelection(StructuredSelection.EMPTY);
		}
		
		if (btnCancelado.getSelection()
				&& (btnAberto.getSelection()
				|| btnConcluido.getSelection()
				|| btnConcluidoParcialmente.getSelection()
				|| btnNotaGerada.getSelection()
				|| btnEmAndamento.getSelection()
				|| btnFechado.getSelection())) {
			
				comboSituacao.setEnabled(false);
				cvSituacao.setSelection(StructuredSelection.EMPTY);
		}
		
		if (btnConcluido.getSelection()
				&& (btnAberto.getSelection()
				|| btnCancelado.getSelection()
				|| btnConcluidoParcialmente.getSelection()
				|| btnNotaGerada.getSelection()
				|| btnEmAndamento.getSelection()
				|| btnFechado.getSelection())) {
			
				comboSituacao.setEnabled(false);
				cvSituacao.setSelection(StructuredSelection.EMPTY);
		}
		
		if (btnConcluidoParcialmente.getSelection()
				&& (btnAberto.getSelection()
				|| btnCancelado.getSelection()
				|| btnConcluido.getSelection()
				|| btnNotaGerada.getSelection()
				|| btnEmAndamento.getSelection()
				|| btnFechado.getSelection())) {
			
				comboSituacao.setEnabled(false);
				cvSituacao.setSelection(StructuredSelection.EMPTY);
		}
		
		if (btnNotaGerada.getSelection()
				&& (btnAberto.getSelection()
				|| btnCancelado.getSelection()
				|| btnConcluido.getSelection()
				|| btnConcluidoParcialmente.getSelection()
				|| btnEmAndamento.getSelection()
				|| btnFechado.getSelection())) {
			
				comboSituacao.setEnabled(false);
				cvSituacao.setSelection(StructuredSelection.EMPTY);
		}
		
		if (btnEmAndamento.getSelection()
				&& (btnAberto.getSelection()
				|| btnCancelado.getSelection()
				|| btnConcluido.getSelection()
				|| btnConcluidoParcialmente.getSelection()
				|| btnNotaGerada.getSelection()
				|| btnFechado.getSelection())) {
			
				comboSituacao.setEnabled(false);
				cvSituacao.setSelection(StructuredSelection.EMPTY);
		}
		
		// No box checked at all leaves nothing to match a situação, so the combo is disabled.
		if (!btnAberto.getSelection()
				&& !btnCancelado.getSelection()
				&& !btnConcluido.getSelection()
				&& !btnTodos.getSelection()
				&& !btnConcluidoParcialmente.getSelection()
				&& !btnNotaGerada.getSelection()
				&& !btnEmAndamento.getSelection()
				&& !btnFechado.getSelection()) {
			
				comboSituacao.setEnabled(false);
				cvSituacao.setSelection(StructuredSelection.EMPTY);
		}
		
	}

	
	/**
	 * Shows the product as "(internal code) description"; a null product leaves the current text
	 * as it is.
	 */
	protected void setTextProduto(Produto produto) {
		
		if (produto != null)
			this.txtProduto.setText(new StringBuilder().append("(").append(produto.getCodigoInterno()).append(") ").append(produto.getDescricao()).toString());
		
	}

	// Método para auxilio na seleção do produto
		protected Produto openSelecaoProduto() {

			// busca os produtos e abre uma dialog para selecionar um
			// produto.
			List<Object[]> produtos = new ProdutoService().findAllForSelectioDialog(false);

			// The list comes from findAllForSelectioDialog(false) and goes to the selection
			// dialog, which returns the chosen product or null.
			Produto prod = DialogHelper.openProdutoSelectionDialogList(produtos);

			return prod != null ? prod : null;
		}
		
	
	///Método resposável por realizar a busca apenas as situações para um determinado pedido(Status)
	private void findSituacaoByStatus(Status status) {
		// Replaces the shared list and the combo's items. Any situação picked before belonged to
		// the old list and is dropped.
		situacoes = new SituacaoService().findByStatus(status, TipoArquivoEnum.PEDIDO);
	
		// Setting the new input rebuilds the combo's items from the freshly loaded list.
		cvSituacao.setInput(situacoes);
		situacao = null;
	}
	
	private void setarData() {
		// okPressed treats a null from either date chooser as a missing period.
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}
	
		
	/**
	 * Null until okPressed succeeds, which requires both dates.
	 */
	public Date getDataFinal() {
		return dataFinal;
	}
	
	public Date getDataInicial() {
		return dataInicial;
	}
	
	/**
	 * Null when no client was chosen or the clear button was used.
	 */
	public ClienteFornecedor getCliente() {
		return cliente;
	}


	/**
	 * Holds the checkbox value as of a successful OK; the setters change only these fields, not
	 * the checkboxes.
	 */
	public boolean isAberto() {
		return aberto;
	}

	public void setAberto(boolean aberto) {
		this.aberto = aberto;
	}

	public boolean isFechado() {
		return fechado;
	}

	public void setFechado(boolean fechado) {
		this.fechado = fechado;
	}

	public boolean isCancelado() {
		return cancelado;
	}

	public void setCancelado(boolean cancelado) {
		this.cancelado = cancelado;
	}

	/**
	 * Null when no situação was picked, when the status list was reloaded, or when the combo was
	 * disabled at OK time.
	 */
	public Situacao getSituacao() {
		return situacao;
	}

	public void setSituacao(Situacao situacao) {
		this.situacao = situacao;
	}

	public boolean isConcluido() {
		return concluido;
	}

	public void setConcluido(boolean concluido) {
		this.concluido = concluido;
	}

	public boolean isConcluidoParcialmente() {
		return concluidoParcialmente;
	}

	public void setConcluidoParcialmente(boolean concluidoParcialmente) {
		this.concluidoParcialmente = concluidoParcialmente;
	}

	public boolean isEmAndamento() {
		return emAndamento;
	}

	public void setEmAndamento(boolean emAndamento) {
		this.emAndamento = emAndamento;
	}

	public boolean isNotaGerada() {
		return notaGerada;
	}

	public void setNotaGerada(boolean notaGerada) {
		this.notaGerada = notaGerada;
	}

	
	
	/**
	 * Empty until the user changes the grouping combo; after that, one of its three labels.
	 */
	public String getAgrupamento() {
		return agrupamento;
	}

	public void setAgrupamento(String agrupamento) {
		this.agrupamento = agrupamento;
	}

	/**
	 * Empty until the user changes the ordering combo; after that, "Data" or "Numero Pedido".
	 */
	public String getOrdenacao() {
		return ordenacao;
	}

	public void setOrdenacao(String ordenacao) {
		this.ordenacao = ordenacao;
	}

	/**
	 * Null when no seller was chosen or the selection was cleared.
	 */
	public Funcionario getVendedor() {
		return vendedor;
	}
	
	public void setVendedor(Funcionario vendedor) {
		this.vendedor = vendedor;
	}

	
	@Override
	public String getTitleDialog() {
		
		// Title shown by VelvonorDialog for this dialog.
		return "Relat\u00f3rio de pedidos";
	}
	@Override
	public String getMessageDialog() {
		
		// No message or image is supplied for this dialog.
		return null;
	}
	@Override
	public Image getImageDialog() {
		
		return null;
	}

	/**
	 * Null when no product was chosen, including when the lot section is absent.
	 */
	public Long getProdutoId() {

		return this.produto != null ? this.produto.getId() : null;
	}

	public String getNmrLote() {

		// Blank and absent both become null; for example, "  123 " was trimmed in okPressed to
		// "123", while "   " becomes "" and returns null.
		return this.nmrLote != null && !this.nmrLote.isEmpty() ? this.nmrLote : null;
	}


	
}
