/*
 * Collects the parameters for an equipment report: a report type code ("D" shown as Detalhado, "R"
 * shown as Resumido), a date range, and optionally a client and an equipment picked through helper
 * selection dialogs. The search and clear buttons write the chosen client and equipment straight
 * into fields, while okPressed copies the combo selection and both dates into fields just before
 * the dialog closes. Callers read every result through the getters after the dialog returns.
 * validaCampos ties the pickers together: the date choosers are enabled only while neither a
 * client nor an equipment is chosen. The client search button is enabled only while type "D" is
 * selected.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Arrays;
import java.util.Date;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ParametrosRelatorioEquipamentoDialog extends VelvonorDialog {

	/**
	 * Used only to give the four search and clear buttons the forms look; no section or form is
	 * built with it here.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Set by the search button and cleared by the clear button; null means none is chosen, and
	 * validaCampos checks it.
	 */
	private Equipamento equipamento;
	private ClienteFornecedor cliente;
	private DateChooserComboAdapter txtDataInicial;
	private DateChooserComboAdapter txtDataFinal;
	private Text txtCliente;
	private Text txtEquipamento;
	private ComboViewer comboViewer;
	
	/**
	 * These three stay null until okPressed fills them, unless a caller sets them first, in which
	 * case okPressed overwrites them.
	 */
	private String tipoRelatorio;
	private Date dataInicial;
	private Date dataFinal;
	
	private Button btnCliente;

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		final Composite container = new Composite(area, SWT.NONE);
		// Every row fills the six columns exactly, so the grid keeps its shape. The period row is
		// label 1 + date 1 + "Até" 1 + date 3 = 6. The client and equipment rows are label 1 +
		// text 3 + search 1 + clear 1 = 6.
		container.setLayout(new GridLayout(6, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		final Label lblTiporelatorio = new Label(container, SWT.NONE);
		lblTiporelatorio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTiporelatorio.setText("Tipo relatório");
		
		comboViewer = new ComboViewer(container, SWT.READ_ONLY);
		// Fires on a change in the viewer selection. Picking "R" disables the client search, but a
		// client chosen earlier stays in the field and is still returned by getCliente.
		comboViewer.addSelectionChangedListener(event-> {
			tipoRelatorio = (String) SelectionHelper.getObject(comboViewer.getSelection());
			btnCliente.setEnabled(tipoRelatorio.equals("D"));
		});
		Combo combo = comboViewer.getCombo();
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1));
		comboViewer.setContentProvider(ArrayContentProvider.getInstance());
		// The input holds the raw codes that getTipoRelatorio returns. The label provider below
		// maps "D" to Detalhado and any other element to Resumido.
		comboViewer.setInput(Arrays.asList("D", "R"));
		comboViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element.equals("D")) {
					return "Detalhado";
				} else {
					return "Resumido";
				}
			}
		});
		// Preselects index 0 ("D"), so the combo never starts blank. okPressed reads the viewer
		// selection again, so the result does not depend on the listener above having run.
		combo.select(0);
		
		final Label lblPeriodo = new Label(container, SWT.NONE);
		lblPeriodo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPeriodo.setText("Período");
		
		txtDataInicial = new DateChooserComboAdapter(container);
		final GridData gdTxtDataInicial = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDataInicial.widthHint = 141;
		txtDataInicial.setLayoutData(gdTxtDataInicial);
		
		final Label lblAte = new Label(container, SWT.NONE);
		lblAte.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAte.setText("Até");
		
		txtDataFinal = new DateChooserComboAdapter(container);
		final GridData gdTxtDataFinal = new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1);
		gdTxtDataFinal.widthHint = 156;
		txtDataFinal.setLayoutData(gdTxtDataFinal);
		
		final Label lblCliente = new Label(container, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCliente.setText("Cliente");
		
		txtCliente = new Text(container, SWT.BORDER);
		// Display only: the text is written by setTextCliente, never typed.
		txtCliente.setEnabled(false);
		final GridData gdTxtCliente = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gdTxtCliente.widthHint = 152;
		txtCliente.setLayoutData(gdTxtCliente);
		
		btnCliente = new Button(container, SWT.NONE);
		btnCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result, for example when the selection dialog is cancelled, keeps the
				// previous client. The field is then redrawn from whatever client is current.
				final ClienteFornecedor selecionado = openSelecaoCliente();
				if (selecionado != null) {
					cliente = selecionado;
				}
				setTextCliente(cliente);
			}
		});
		btnCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnCliente, true, true);
		
		final Button btnLimparCliente = new Button(container, SWT.NONE);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both the field and the client are reset. validaCampos then re-enables the dates
				// only if no equipment is chosen either.
				txtCliente.setText("");
				cliente = null;
				setTextCliente(cliente);
				validaCampos();
			}
		});
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparCliente, true, true);
		
		final Label lblEquipamento = new Label(container, SWT.NONE);
		lblEquipamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEquipamento.setText("Equipamento");
		
		txtEquipamento = new Text(container, SWT.BORDER);
		txtEquipamento.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				validaCampos();
			}
		});
		txtEquipamento.setEnabled(false);
		txtEquipamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		final Button btnEquipamento = new Button(container, SWT.NONE);
		btnEquipamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same pattern as the client search: a null result keeps the previous equipment.
				final Equipamento selecionado = openSelecaoEquipamento();
				if (selecionado != null) {
					equipamento = selecionado;
				}
				setTextEquipamento(equipamento);
			}
		});
		btnEquipamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnEquipamento, true, true);

		final Button btnLimparEquipamento = new Button(container, SWT.NONE);
		btnLimparEquipamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears the equipment. The dates come back only if the client is also null.
				txtEquipamento.setText("");
				equipamento = null;
				setTextEquipamento(equipamento);
				validaCampos();
			}
		});
		btnLimparEquipamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparEquipamento, true, true);

		return area;
	}

	/**
	 * Fixed starting size of 450 by 302 pixels, sized for the four rows above.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(450, 302);
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de equipamento";
	}

	@Override
	public String getMessageDialog() {
		return "Relatório de equipamento da empresa";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
	
	@Override
	protected void okPressed() {
		// Order matters: the type and dates must be copied before super.okPressed closes the
		// dialog and disposes the widgets.
		tipoRelatorio = (String) SelectionHelper.getObject(comboViewer.getSelection());
		setarData();
		super.okPressed();
	}
	
	private void setarData () {
		// The values are read even when the choosers are disabled, so dates entered before a
		// client or equipment was chosen are still returned.
		dataInicial = txtDataInicial.getValue();
		dataFinal = txtDataFinal.getValue();
	}
	
	/**
	 * Example: choosing an equipment disables both date choosers. Clearing it while no client is
	 * set enables them again. With a client set, they stay disabled.
	 */
	public void validaCampos() {
		if (cliente==null && equipamento==null) {
			txtDataInicial.setEnabled(true);
			txtDataFinal.setEnabled(true);
		}else {
			txtDataInicial.setEnabled(false);
			txtDataFinal.setEnabled(false);
		}
	}

	/*
	 * Métodos para seleção de equipamento
	 */
	protected Equipamento openSelecaoEquipamento() {
		// Returns the helper's selection as is, or null when nothing comes back; overridable by
		// subclasses.
		final Equipamento e = DialogHelper.openEquipamentoSelecionDialog();
		return (e != null) ? e : null;
	}
	/*
	 * Métodos para seleção de cliente
	 */
	protected ClienteFornecedor openSelecaoCliente() {
		// Like openSelecaoEquipamento, but it uses the client/supplier selection dialog that
		// covers all types.
		final ClienteFornecedor c = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
		return (c != null) ? c : null;
	}

	/**
	 * validaCampos runs only on the non-null path, so a caller that passes null must call
	 * validaCampos itself, as the clear button does.
	 */
	private void setTextEquipamento(Equipamento equi) {
		if (equi != null) {
			txtEquipamento.setText(equi.getDescricao());
			validaCampos();
		} else {
			txtEquipamento.setText("");
		}
	}
	
	/**
	 * Shows the client's trade name (getNomeFantasia). As with the equipment, a null client only
	 * blanks the text and does not re-run validaCampos.
	 */
	private void setTextCliente(ClienteFornecedor cli) {
		if (cli != null) {
			txtCliente.setText(cli.getNomeFantasia());
			validaCampos();
		} else {
			txtCliente.setText("");
		}
	}

	public String getTipoRelatorio() {
		return tipoRelatorio;
	}

	/**
	 * Setters only assign fields; the widgets are not updated to match, so values set before the
	 * dialog opens are not shown.
	 */
	public void setTipoRelatorio(String tipoRelatorio) {
		this.tipoRelatorio = tipoRelatorio;
	}

	public Equipamento getEquipamento() {
		return equipamento;
	}

	public void setEquipamento(Equipamento equipamento) {
		this.equipamento = equipamento;
	}

	public ClienteFornecedor getCliente() {
		return cliente;
	}

	public void setCliente(ClienteFornecedor cliente) {
		this.cliente = cliente;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

}
