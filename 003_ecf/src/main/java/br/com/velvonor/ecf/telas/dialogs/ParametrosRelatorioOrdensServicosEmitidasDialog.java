/*
 * Builds the parameter dialog for the service-order report. The user gives a required date range
 * and can add a customer, order type, state and municipality through lookup dialogs, plus a set of
 * status checkboxes and a situation filter. Each lookup button stores the chosen entity in a field
 * and shows its text in a read-only box, and the paired clear button nulls the field and empties
 * the box. Every checkbox listener ends in verificaSelecaoStatus, which enables the situation
 * combo only while exactly one status is checked. okPressed checks the period and copies the
 * checkbox states into plain booleans before closing, so callers read the getters after the dialog
 * returns.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.SituacaoService;
import br.com.velvonor.ecf.aplicacao.services.TipoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;
import br.com.velvonor.ecf.dominio.modelo.situacao.TipoArquivoEnum;
import br.com.velvonor.ecf.dominio.modelo.tipo.Tipo;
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
 * Widgets only live while the dialog is open, so every value the caller needs is kept in a plain
 * field that is still readable after the dialog closes.
 */
public class ParametrosRelatorioOrdensServicosEmitidasDialog extends VelvonorDialog {

	private Text txtCliente;

	/**
	 * Customer picked through the lookup button. It is null when none was chosen or after the
	 * clear button.
	 */
	private ClienteFornecedor cliente;
	/**
	 * Municipality and state filters. The state also narrows the customer and municipality
	 * lookups, and choosing a new state resets the municipality.
	 */
	private Municipio municipioSelecionado;
	private Estado estadoSelecionado;
	/**
	 * The dialog's own code never assigns this field; it only holds what setStatus was given.
	 */
	private Status status;
	private Tipo tipoOrdemServico;
	/**
	 * Loaded with every situation when the dialog object is constructed, before any widget exists.
	 * findSituacaoByStatus later replaces it with the situations of a single status.
	 */
	private List<Situacao> situacoes = new SituacaoService().findAll();
	/**
	 * Situation chosen in the combo. The combo's modify listener sets it, every reload of the
	 * combo's items resets it to null, and okPressed forces it to null when the combo is disabled.
	 */
	private Situacao situacao;
	/**
	 * Snapshots of the status checkboxes, written only in okPressed after the period passes the
	 * check, so all of them stay false until the first accepted OK.
	 */
	private boolean aberto;
	private boolean concluido;
	private boolean cancelado;
	private boolean concluidoParcialmente;
	private boolean emAndamento;
	private boolean notaGerada;
	private boolean fechado;
	/**
	 * Date pickers for the start and end of the period. Their values are read only when OK is
	 * pressed.
	 */
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Copies of the picker values taken by setarData. A null in either one blocks OK.
	 */
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * Toolkit that gives buttons, labels and the status section the forms look. It is bound to the
	 * default display when the dialog object is created.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Button btnTodos;
	private Button btnAberto;
	private Button btnConcluido;
	private Button btnCancelado;
	private Combo comboSituacao;
	private ComboViewer cvSituacao;
	private Button btnNotaGerada;
	private Button btnEmAndamento;
	private Button btnConcluidoParcialmente;
	private Button btnFechado;
	private Text txtEstado;
	private Text txtMunicipio;
	private Text txtTipoOrdem;

	/**
	 * Builds all filter widgets inside the area returned by the base class. The listeners attached
	 * here, together with the public setters, are the only places the selection fields change.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		// Seven-column grid. Each filter row is a right-aligned label, a field spanning four
		// columns and two icon buttons, which fills the seven columns exactly.
		container.setLayout(new GridLayout(7, false));
		GridData gdContainer = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdContainer.widthHint = 341;
		container.setLayoutData(gdContainer);

		Label lblDataInicial = new Label(container, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataInicial.setText("Período");

		dtInicial = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.INICIO);
		GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 90;
		dtInicial.setLayoutData(gdDtInicial);

		Label lblNewLabel = new Label(container, SWT.NONE);
		lblNewLabel.setText("Até");

		dtFinal = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.FIM);
		GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gdDtFinal.widthHint = 90;
		dtFinal.setLayoutData(gdDtFinal);

		// Two empty labels pad the period row so that the Cliente label starts a new row. The
		// label, start picker, "Até" label and end picker (which spans two columns) use five
		// cells, and these two fill the remaining two.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		Label lblCliente = new Label(container, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCliente.setText("Cliente");

		// Read-only display. The customer changes only through the lookup and clear buttons beside
		// it.
		txtCliente = new Text(container, SWT.BORDER);
		txtCliente.setEnabled(false);
		txtCliente.setEditable(false);
		GridData gdTxtCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gdTxtCliente.widthHint = 210;
		txtCliente.setLayoutData(gdTxtCliente);

		Button btnSelecionarCliente = new Button(container, SWT.NONE);
		btnSelecionarCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The lookup is filtered by whatever state and municipality are currently
				// selected, and either of them may be null.
				ClienteFornecedor cf = DialogHelper.openClienteFornecedorByEstadoMunicipio(estadoSelecionado,
						municipioSelecionado);
				// A null result, as when the lookup is dismissed, leaves the previous customer and
				// its text unchanged.
				if (cf != null) {
					cliente = cf;
					txtCliente.setText(cliente.getNomeFantasia() + " - " + cliente.getCpfCnpj());
				}
			}
		});
		btnSelecionarCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarCliente, true, true);

		Button btnLimparCliente = formToolkit.createButton(container, "", SWT.NONE);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cliente = null;
				txtCliente.setText("");
			}
		});
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparCliente, true, true);

		Label lblTipo = new Label(container, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipo, true, true);
		lblTipo.setText("Tipo");

		txtTipoOrdem = new Text(container, SWT.BORDER);
		txtTipoOrdem.setEnabled(false);
		txtTipoOrdem.setEditable(false);
		txtTipoOrdem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.adapt(txtTipoOrdem, true, true);

		Button btnSelecionarTipoOrdem = new Button(container, SWT.NONE);
		btnSelecionarTipoOrdem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Offers only the active order types, which are queried again each time the button
				// is pressed.
				Tipo tipo = DialogHelper.openTipoOrdemServico(new TipoService().findAllAtivos());
				if (tipo != null) {
					tipoOrdemServico = tipo;
					txtTipoOrdem.setText(tipoOrdemServico.getDescricao());
				}
			}
		});
		formToolkit.adapt(btnSelecionarTipoOrdem, true, true);
		btnSelecionarTipoOrdem.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparTipoOrdem = new Button(container, SWT.NONE);
		btnLimparTipoOrdem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipoOrdemServico = null;
				txtTipoOrdem.setText("");
			}
		});
		formToolkit.adapt(btnLimparTipoOrdem, true, true);
		btnLimparTipoOrdem.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Label lblEstado = new Label(container, SWT.NONE);
		lblEstado.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEstado, true, true);
		lblEstado.setText("Estado");

		txtEstado = new Text(container, SWT.BORDER);
		txtEstado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.adapt(txtEstado, true, true);
		txtEstado.setEnabled(false);
		txtEstado.setEditable(false);

		Button btnSelecionarEstado = new Button(container, SWT.NONE);
		btnSelecionarEstado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Estado estado = DialogHelper.openEstadoSelectionDialog();
				if (estado != null) {
					estadoSelecionado = estado;
					txtEstado.setText(estadoSelecionado.getNomeSiglaEstado());
					// A new state clears the municipality, because a municipality picked under the
					// previous state would no longer match it.
					municipioSelecionado = null;
					txtMunicipio.setText("");
				}
			}
		});
		btnSelecionarEstado.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarEstado, true, true);

		Button btnLimparEstado = new Button(container, SWT.NONE);
		btnLimparEstado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the state is cleared here; the municipality field and its text keep their
				// values.
				estadoSelecionado = null;
				txtEstado.setText("");
			}
		});
		btnLimparEstado.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparEstado, true, true);

		Label lblMunicpio = new Label(container, SWT.NONE);
		lblMunicpio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblMunicpio, true, true);
		lblMunicpio.setText("Município");

		txtMunicipio = new Text(container, SWT.BORDER);
		txtMunicipio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.adapt(txtMunicipio, true, true);
		txtMunicipio.setEnabled(false);
		txtMunicipio.setEditable(false);

		Button btnSelecionarMunicipio = new Button(container, SWT.NONE);
		btnSelecionarMunicipio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The municipality lookup is scoped to the currently selected state, which may be
				// null if no state was picked.
				Municipio municipio = DialogHelper.openMunicipioByEstadoSelectionDialog(estadoSelecionado);
				if (municipio != null) {
					municipioSelecionado = municipio;
					txtMunicipio.setText(municipioSelecionado.getSiglaEstadoMunicipio());
				}
			}
		});
		formToolkit.adapt(btnSelecionarMunicipio, true, true);
		btnSelecionarMunicipio.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparMunicipio = new Button(container, SWT.NONE);
		btnLimparMunicipio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				municipioSelecionado = null;
				txtMunicipio.setText("");
			}
		});
		btnLimparMunicipio.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparMunicipio, true, true);

		// The status section spans all seven grid columns, so it sits below the filter rows.
		Section sctnStatus = formToolkit.createSection(container, Section.TITLE_BAR);
		GridData gdSctnStatus = new GridData(SWT.FILL, SWT.FILL, false, false, 7, 1);
		gdSctnStatus.widthHint = 316;
		sctnStatus.setLayoutData(gdSctnStatus);
		formToolkit.paintBordersFor(sctnStatus);
		sctnStatus.setText("Status");

		Composite compositeStatus = formToolkit.createComposite(sctnStatus, SWT.NONE);
		formToolkit.paintBordersFor(compositeStatus);
		sctnStatus.setClient(compositeStatus);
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
				if (btnAberto.getSelection() && btnConcluido.getSelection() && btnCancelado.getSelection()
						&& btnConcluidoParcialmente.getSelection() && btnEmAndamento.getSelection()
						&& btnNotaGerada.getSelection() && btnFechado.getSelection()) {
					btnTodos.setSelection(true);
				}
				verificaSelecaoStatus();
			}
		});
		formToolkit.adapt(btnConcluidoParcialmente, true, true);
		btnConcluidoParcialmente.setSelection(true);
		btnConcluidoParcialmente.setText("Concluído parcialmente");

		btnAberto = new Button(compositeStatus, SWT.CHECK);
		btnAberto.setSize(78, 24);
		btnAberto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnTodos.setSelection(false);
				if (btnAberto.getSelection() && btnConcluido.getSelection() && btnCancelado.getSelection()
						&& btnConcluidoParcialmente.getSelection() && btnEmAndamento.getSelection()
						&& btnNotaGerada.getSelection() && btnFechado.getSelection()) {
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
				if (btnAberto.getSelection() && btnConcluido.getSelection() && btnCancelado.getSelection()
						&& btnConcluidoParcialmente.getSelection() && btnEmAndamento.getSelection()
						&& btnNotaGerada.getSelection() && btnFechado.getSelection()) {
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
				if (btnAberto.getSelection() && btnConcluido.getSelection() && btnCancelado.getSelection()
						&& btnConcluidoParcialmente.getSelection() && btnEmAndamento.getSelection()
						&& btnNotaGerada.getSelection() && btnFechado.getSelection()) {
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
				if (btnAberto.getSelection() && btnConcluido.getSelection() && btnCancelado.getSelection()
						&& btnConcluidoParcialmente.getSelection() && btnEmAndamento.getSelection()
						&& btnNotaGerada.getSelection() && btnFechado.getSelection()) {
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
				if (btnAberto.getSelection() && btnConcluido.getSelection() && btnCancelado.getSelection()
						&& btnConcluidoParcialmente.getSelection() && btnEmAndamento.getSelection()
						&& btnNotaGerada.getSelection() && btnFechado.getSelection()) {
					btnTodos.setSelection(true);
				}
				verificaSelecaoStatus();
			}
		});
		btnConcluido.setSelection(true);
		btnConcluido.setText("Concluído");

		btnNotaGerada = new Button(compositeStatus, SWT.CHECK);
		btnNotaGerada.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnNotaGerada.setSize(112, 24);
		btnNotaGerada.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnTodos.setSelection(false);
				if (btnAberto.getSelection() && btnConcluido.getSelection() && btnCancelado.getSelection()
						&& btnConcluidoParcialmente.getSelection() && btnEmAndamento.getSelection()
						&& btnNotaGerada.getSelection() && btnFechado.getSelection()) {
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
		lblSituao.setText("Situação");

		// Read-only combo viewer. The list of Situacao objects is its input, and the label
		// provider below turns each object into its description.
		cvSituacao = new ComboViewer(compositeStatus, SWT.READ_ONLY);
		cvSituacao.setContentProvider(ArrayContentProvider.getInstance());
		cvSituacao.setInput(situacoes);

		comboSituacao = cvSituacao.getCombo();
		GridData gdComboSituacao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboSituacao.widthHint = 219;
		comboSituacao.setLayoutData(gdComboSituacao);
		// Reads the viewer's current selection and stores it as the chosen situation, so the field
		// follows what the combo shows.
		comboSituacao.addModifyListener(e -> {
			ISelection selecionado = cvSituacao.getSelection();
			if (selecionado != null) {
				situacao = (Situacao) SelectionHelper.getObject(selecionado);
			}
		});
		cvSituacao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// The cast holds because the viewer's input is always a list of Situacao, either
				// from findAll or from findSituacaoByStatus.
				Situacao situacao = (Situacao) element;
				return situacao.getDescricao();
			}
		});
		formToolkit.paintBordersFor(comboSituacao);

		// Runs once after all status boxes and the combo exist. With every box checked at start,
		// it leaves the combo disabled and empty.
		verificaSelecaoStatus();

		return area;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 400 by 480 pixels.
		return new Point(400, 480);
	}

	@Override
	protected void okPressed() {
		// Dates are read from the pickers again on every OK attempt, so a corrected period is
		// picked up on the next try.
		setarData();
		// Both ends of the period are required. If either is missing, the error message is shown
		// and super.okPressed is skipped, so the dialog stays open.
		if (dataInicial == null || dataFinal == null) {
			setErrorMessage("Informe o período");
		} else {
			// Checkbox states are copied now because the widgets are disposed once the dialog
			// closes, while the getters must still answer.
			aberto = btnAberto.getSelection();
			concluido = btnConcluido.getSelection();
			cancelado = btnCancelado.getSelection();
			concluidoParcialmente = btnConcluidoParcialmente.getSelection();
			emAndamento = btnEmAndamento.getSelection();
			notaGerada = btnNotaGerada.getSelection();
			fechado = btnFechado.getSelection();
			// A disabled combo means zero or several statuses are checked. Any situation left in
			// the field is then dropped, so the report gets no situation filter.
			if (!comboSituacao.isEnabled()) {
				setSituacao(null);
			}
			// Reached only when both dates are set.
			super.okPressed();
		}
	}

	/**
	 * Enables the situation combo only when exactly one status box is checked and fills it with
	 * that status's situations; any other combination disables the combo and clears its selection.
	 * Example: with only Cancelado checked, the Cancelado block enables the combo and loads the
	 * CANCELADO situations, and none of the later several-statuses blocks match.
	 */
	private void verificaSelecaoStatus() {
		if (btnTodos.getSelection()) {
			comboSituacao.setEnabled(false);
			cvSituacao.setSelection(StructuredSelection.EMPTY);
		}
		// Each of these seven blocks matches when its status is the only one checked, so at most
		// one of them fires per call.
		if (btnAberto.getSelection() && !btnCancelado.getSelection() && !btnConcluido.getSelection()
				&& !btnConcluidoParcialmente.getSelection() && !btnNotaGerada.getSelection()
				&& !btnEmAndamento.getSelection() && !btnFechado.getSelection()) {
			comboSituacao.setEnabled(true);
			findSituacaoByStatus(Status.ABERTO);
		}
		if (btnCancelado.getSelection() && !btnAberto.getSelection() && !btnConcluido.getSelection()
				&& !btnConcluidoParcialmente.getSelection() && !btnNotaGerada.getSelection()
				&& !btnEmAndamento.getSelection() && !btnFechado.getSelection()) {
			comboSituacao.setEnabled(true);
			findSituacaoByStatus(Status.CANCELADO);
		}
		if (btnConcluido.getSelection() && !btnAberto.getSelection() && !btnCancelado.getSelection()
				&& !btnConcluidoParcialmente.getSelection() && !btnNotaGerada.getSelection()
				&& !btnEmAndamento.getSelection() && !btnFechado.getSelection()) {
			comboSituacao.setEnabled(true);
			findSituacaoByStatus(Status.CONCLUIDO);
		}
		if (btnConcluidoParcialmente.getSelection() && !btnAberto.getSelection() && !btnCancelado.getSelection()
				&& !btnConcluido.getSelection() && !btnNotaGerada.getSelection() && !btnEmAndamento.getSelection()
				&& !btnFechado.getSelection()) {
			comboSituacao.setEnabled(true);
			findSituacaoByStatus(Status.PARCIAL_CONCLUIDO);
		}
		if (btnNotaGerada.getSelection() && !btnAberto.getSelection() && !btnCancelado.getSelection()
				&& !btnConcluido.getSelection() && !btnConcluidoParcialmente.getSelection()
				&& !btnEmAndamento.getSelection() && !btnFechado.getSelection()) {
			comboSituacao.setEnabled(true);
			findSituacaoByStatus(Status.NOTA_GERADA);
		}
		if (btnEmAndamento.getSelection() && !btnAberto.getSelection() && !btnCancelado.getSelection()
				&& !btnConcluido.getSelection() && !btnConcluidoParcialmente.getSelection()
				&& !btnNotaGerada.getSelection() && !btnFechado.getSelection()) {
			comboSituacao.setEnabled(true);
			findSituacaoByStatus(Status.EM_ANDAMENTO);
		}
		if (btnFechado.getSelection() && !btnAberto.getSelection() && !btnCancelado.getSelection()
				&& !btnConcluido.getSelection() && !btnConcluidoParcialmente.getSelection()
				&& !btnNotaGerada.getSelection() && !btnEmAndamento.getSelection()) {
			comboSituacao.setEnabled(true);
			findSituacaoByStatus(Status.FECHADO);
		}
		// These blocks disable and clear the combo when a status is checked together with any
		// other. There is no such block for Fechado, but any mix that includes Fechado also
		// includes another status, and that status's block catches it.
		if (btnAberto.getSelection() && (btnCancelado.getSelection() || btnConcluido.getSelection()
				|| btnConcluidoParcialmente.getSelection() || btnNotaGerada.getSelection()
				|| btnEmAndamento.getSelection() || btnFechado.getSelection())) {
			comboSituacao.setEnabled(false);
			cvSituacao.setSelection(StructuredSelection.EMPTY);
		}
		if (btnCancelado.getSelection() && (btnAberto.getSelection() || btnConcluido.getSelection()
				|| btnConcluidoParcialmente.getSelection() || btnNotaGerada.getSelection()
				|| btnEmAndamento.getSelection() || btnFechado.getSelection())) {
			comboSituacao.setEnabled(false);
			cvSituacao.setSelection(StructuredSelection.EMPTY);
		}
		if (btnConcluido.getSelection() && (btnAberto.getSelection() || btnCancelado.getSelection()
				|| btnConcluidoParcialmente.getSelection() || btnNotaGerada.getSelection()
				|| btnEmAndamento.getSelection() || btnFechado.getSelection())) {
			comboSituacao.setEnabled(false);
			cvSituacao.setSelection(StructuredSelection.EMPTY);
		}
		if (btnConcluidoParcialmente.getSelection() && (btnAberto.getSelection() || btnCancelado.getSelection()
				|| btnConcluido.getSelection() || btnNotaGerada.getSelection() || btnEmAndamento.getSelection()
				|| btnFechado.getSelection())) {
			comboSituacao.setEnabled(false);
			cvSituacao.setSelection(StructuredSelection.EMPTY);
		}
		if (btnNotaGerada.getSelection() && (btnAberto.getSelection() || btnCancelado.getSelection()
				|| btnConcluido.getSelection() || btnConcluidoParcialmente.getSelection()
				|| btnEmAndamento.getSelection() || btnFechado.getSelection())) {
			comboSituacao.setEnabled(false);
			cvSituacao.setSelection(StructuredSelection.EMPTY);
		}
		if (btnEmAndamento.getSelection() && (btnAberto.getSelection() || btnCancelado.getSelection()
				|| btnConcluido.getSelection() || btnConcluidoParcialmente.getSelection()
				|| btnNotaGerada.getSelection() || btnFechado.getSelection())) {
			comboSituacao.setEnabled(false);
			cvSituacao.setSelection(StructuredSelection.EMPTY);
		}
		if (!btnAberto.getSelection() && !btnCancelado.getSelection() && !btnConcluido.getSelection()
				&& !btnTodos.getSelection() && !btnConcluidoParcialmente.getSelection() && !btnNotaGerada.getSelection()
				&& !btnEmAndamento.getSelection() && !btnFechado.getSelection()) {
			comboSituacao.setEnabled(false);
			cvSituacao.setSelection(StructuredSelection.EMPTY);
		}
	}

	/**
	 * okPressed treats a null value from either picker as a missing period.
	 */
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	private void findSituacaoByStatus(Status status) {
		// Queries the situations of the given status, limited to the service-order file type, and
		// makes them the combo's new items.
		situacoes = new SituacaoService().findByStatus(status, TipoArquivoEnum.ORDEMSERVICO);
		cvSituacao.setInput(situacoes);
		// The previous choice is dropped because it may not belong to the new list.
		situacao = null;
	}

	/**
	 * The getters are meant to be read after the dialog closes with OK. The dates and status flags
	 * are filled in only by a successful okPressed.
	 */
	public Date getDataFinal() {
		return dataFinal;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public ClienteFornecedor getCliente() {
		return cliente;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * Null when no situation was chosen, or when the combo was disabled at OK.
	 */
	public Situacao getSituacao() {
		return situacao;
	}

	public void setSituacao(Situacao situacao) {
		this.situacao = situacao;
	}

	public boolean isAberto() {
		return aberto;
	}

	public void setAberto(boolean aberto) {
		this.aberto = aberto;
	}

	public boolean isConcluido() {
		return concluido;
	}

	public void setConcluido(boolean concluido) {
		this.concluido = concluido;
	}

	public boolean isCancelado() {
		return cancelado;
	}

	public void setCancelado(boolean cancelado) {
		this.cancelado = cancelado;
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

	public boolean isFechado() {
		return fechado;
	}

	public void setFechado(boolean fechado) {
		this.fechado = fechado;
	}

	public Municipio getMunicipioSelecionado() {
		return municipioSelecionado;
	}

	public void setMunicipioSelecionado(Municipio municipioSelecionado) {
		this.municipioSelecionado = municipioSelecionado;
	}

	public Estado getEstadoSelecionado() {
		return estadoSelecionado;
	}

	public void setEstadoSelecionado(Estado estadoSelecionado) {
		this.estadoSelecionado = estadoSelecionado;
	}

	public Tipo getTipoOrdemServico() {
		return tipoOrdemServico;
	}

	public void setTipoOrdemServico(Tipo tipoOrdemServico) {
		this.tipoOrdemServico = tipoOrdemServico;
	}

	/**
	 * Title text the base dialog class asks for. The message and image hooks below return null.
	 */
	@Override
	public String getTitleDialog() {
		return "Relatório de ordens de serviços";
	}

	@Override
	public String getMessageDialog() {
		return null;
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
