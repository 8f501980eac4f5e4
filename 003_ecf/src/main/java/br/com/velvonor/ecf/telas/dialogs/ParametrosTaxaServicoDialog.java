/*
 * Collects the parameters for a service-fee report in a form-styled dialog: a required start/end
 * date range, an optional seller (funcionario), and whether sales with or without the service fee
 * are wanted ("C" or "S"). createDialogArea builds three titled sections, and its button and combo
 * listeners write straight into the funcionario and tipo fields. The dates are read from the
 * picker widgets only when OK is pressed, and the dialog closes only if both are set. After it
 * closes, the caller reads everything through the getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

import java.util.Arrays;
import java.util.Date;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

public class ParametrosTaxaServicoDialog extends VelvonorDialog {
	/**
	 * Null means no seller filter, as the dialog message tells the user; it is set only by the
	 * select and clear buttons.
	 */
	private Funcionario funcionario = null;

	/**
	 * Both dates stay null until okPressed copies them from the pickers through setarData.
	 */
	private Date dataFinal;
	private Date dataInicial;

	/**
	 * These flags are only stored and returned through their setters and getters; nothing in this
	 * dialog shows them or changes them.
	 */
	private boolean sat;
	private boolean auxiliarVenda;
	private boolean notaFiscal;
	private boolean notaFiscalConsumidor;
	private boolean trocaDevolucao;
	/**
	 * The default must match the combo's first item, because the select(0) call on the raw Combo
	 * in createDialogArea does not notify the viewer's listener, so tipo is not set from the
	 * initial selection.
	 */
	private String tipo = "C";

	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Text txtVendedor;

	/**
	 * The toolkit supplies the form look, white backgrounds and painted borders, for the sections
	 * and composites created below.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private ComboViewer cvTipo;

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public ParametrosTaxaServicoDialog(final Shell parentShell) {
		super();
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);

		final Composite container = new Composite(area, SWT.NONE);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// Each section spans both columns, so the three sections stack vertically instead of
		// sitting side by side.
		container.setLayout(new GridLayout(2, false));
		final GridData gdContainer = new GridData(GridData.FILL_BOTH);
		gdContainer.heightHint = 141;
		container.setLayoutData(gdContainer);

		final Section sctnDialog = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnDialog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		sctnDialog.setTouchEnabled(true);
		sctnDialog.setText("Período");
		sctnDialog.setExpanded(true);
		formToolkit.paintBordersFor(sctnDialog);

		final Composite compositeArea = formToolkit.createComposite(sctnDialog, SWT.NONE);
		sctnDialog.setClient(compositeArea);
		formToolkit.paintBordersFor(compositeArea);
		// Eight columns are filled exactly by one row: start label (1) + start picker spanning 5 +
		// end label (1) + end picker (1) = 8.
		compositeArea.setLayout(new GridLayout(8, false));

		final Label lblDataInicial = new Label(compositeArea, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataInicial, true, true);
		lblDataInicial.setText("Data inicial");

		// The INICIO and FIM types are passed to the adapter so each picker knows which end of the
		// period it edits; their values are read only in setarData.
		dtInicial = new DateChooserComboAdapter(compositeArea, TipoDateChooser.INICIO);
		dtInicial.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));

		final Label lblDataFinal = new Label(compositeArea, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataFinal.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDataFinal.setText("Data final");

		dtFinal = new DateChooserComboAdapter(compositeArea, TipoDateChooser.FIM);


		final Section sctnVendedorCliente = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnVendedorCliente.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnVendedorCliente);
		sctnVendedorCliente.setText("Vendedor");
		sctnVendedorCliente.setExpanded(true);

		final Composite composite2 = new Composite(sctnVendedorCliente, SWT.NONE);
		formToolkit.adapt(composite2);
		formToolkit.paintBordersFor(composite2);
		sctnVendedorCliente.setClient(composite2);
		composite2.setLayout(new GridLayout(4, false));

		final Label lblVendedor = new Label(composite2, SWT.NONE);
		lblVendedor.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblVendedor.setText("Vendedor");

		txtVendedor = new Text(composite2, SWT.BORDER);
		txtVendedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Disabled so the field only displays the chosen seller; it changes only through
		// atualizarTextoFuncionario.
		txtVendedor.setEnabled(false);

		final Button btnSelecionarVendedor = new Button(composite2, SWT.NONE);
		btnSelecionarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The returned value replaces funcionario with no null check, and the text field
				// is refreshed right away to match it.
				funcionario = DialogHelper.openFuncionarioSelectionDialog();
				atualizarTextoFuncionario();
			}
		});
		btnSelecionarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarVendedor, true, true);

		final Button btnLimparVendedor = new Button(composite2, SWT.NONE);
		btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Clearing sets the filter back to all sellers and blanks the text field.
				funcionario = null;
				atualizarTextoFuncionario();
			}
		});
		btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparVendedor, true, true);

		final Section sctnTipo = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnTipo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnTipo);
		sctnTipo.setText("Tipo");

		final Composite composite = formToolkit.createComposite(sctnTipo, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnTipo.setClient(composite);
		composite.setLayout(new GridLayout(1, false));

		cvTipo = new ComboViewer(composite, SWT.READ_ONLY);
		final Combo comboTipo = cvTipo.getCombo();
		cvTipo.setContentProvider(ArrayContentProvider.getInstance());
		cvTipo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(final Object element) {
				// The match ignores case, and every value other than "C" gets the "without fee"
				// label, so the input list only needs the two codes.
				if (element.toString().equalsIgnoreCase("C")) {
					return "Com taxa de serviço";
				} else {
					return "Sem taxa de serviço";
				}
			}
		});
		cvTipo.setInput(Arrays.asList("C", "S"));
		cvTipo.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(final SelectionChangedEvent event) {
				// Runs only on user changes, storing the raw code ("C" or "S") rather than the
				// displayed label.
				tipo = (String) SelectionHelper.getObject(cvTipo.getSelection());
			}
		});
		final GridData gdComboTipo = new GridData(SWT.LEFT, SWT.CENTER, true, false, 7, 1);
		gdComboTipo.widthHint = 150;
		comboTipo.setLayoutData(gdComboTipo);
		// Shows "Com taxa de serviço" first. It fires no selection event, which is why tipo keeps
		// its field default until the user picks.
		comboTipo.select(0);

		return area;
	}

	protected void atualizarTextoFuncionario() {
		// A null funcionario shows an empty string, which covers the clear button and any null
		// from the selection dialog.
		txtVendedor.setText(funcionario != null ? funcionario.getCodigoNome() : "");
	}

	@Override
	protected Point getInitialSize() {
		return new Point(550, 380);
	}

	@Override
	protected void okPressed() {
		// The dates are read here, before validation, so that the getters hold the picker values
		// even while the dialog stays open after an error.
		setarData();
		if (dataInicial != null && dataFinal != null) {
			// Both dates must be set for the dialog to close with OK; the order of the dates is
			// not checked here.
			super.okPressed();
		} else {
			// The dialog stays open showing this message, and the user can fix the period and
			// press OK again.
			setErrorMessage("Informe o período");
		}
	}

	@Override
	protected void configureShell(final Shell newShell) {
		newShell.setText("Relatório de vendas");
		super.configureShell(newShell);
	}

	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public Funcionario getFuncionario() {
		return funcionario;
	}

	public boolean isAuxiliarVenda() {
		return auxiliarVenda;
	}

	public boolean isSat() {
		return sat;
	}

	public void setSat(boolean sat) {
		this.sat = sat;
	}

	public void setAuxiliarVenda(boolean auxiliarVenda) {
		this.auxiliarVenda = auxiliarVenda;
	}

	public boolean isNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(boolean notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	public boolean isNotaFiscalConsumidor() {
		return notaFiscalConsumidor;
	}

	public boolean isTrocaDevolucao() {
		return trocaDevolucao;
	}

	public void setTrocaDevolucao(boolean trocaDevolucao) {
		this.trocaDevolucao = trocaDevolucao;
	}

	public void setNotaFiscalConsumidor(boolean notaFiscalConsumidor) {
		this.notaFiscalConsumidor = notaFiscalConsumidor;
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de taxa de serviço";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione um vendedor (ou nenhum para todos) para ter um relatório de taxa se serviço";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}
