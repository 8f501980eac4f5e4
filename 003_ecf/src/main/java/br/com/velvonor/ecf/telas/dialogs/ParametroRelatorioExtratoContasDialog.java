/*
 * Collects the filters for an account-statement report in a modal form: a date range, an optional
 * client or supplier, and a grouping code. createDialogArea builds the widgets and wires listeners
 * that write the client and grouping into fields as the user acts. okPressed copies the two dates
 * from their pickers only when the user confirms. Callers open the dialog and then read the result
 * through the getters; the dates stay null until OK is pressed or a setter is called.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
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

public class ParametroRelatorioExtratoContasDialog extends VelvonorDialog {
	private final FormToolkit formToolkit;
	
	private ClienteFornecedor clienteFornecedor;
	/**
	 * Grouping codes fed to the combo in this order. Index 0, "PR", matches the default of
	 * agrupamento below, so the initial selection and the field agree.
	 */
	private List<String> tipos = Arrays.asList("PR", "P", "R");
	/**
	 * Holds the selected grouping code; only the combo listener and setAgrupamento change it.
	 */
	private String agrupamento = "PR";
	private Date dataInicial;
	private Date dataFinal;
	
	private Text txtCliente;
	private ComboViewer cvAgrupamento;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	
	public ParametroRelatorioExtratoContasDialog() {
		formToolkit = new FormToolkit(Display.getDefault());
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Six columns. Each of the three rows below adds up to six cells, with empty labels as
		// fillers so the next row starts at the first column, for example 1 label + 3-cell text +
		// 2 buttons on the client row.
		area.setLayout(new GridLayout(6, false));
		
		Label lblPeriodo = new Label(area, SWT.NONE);
		lblPeriodo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPeriodo.setText("Período");
		
		dtInicial = new DateChooserComboAdapter(area, TipoDateChooser.INICIO);
		
		Label lblAte = new Label(area, SWT.NONE);
		lblAte.setText("Até");
		
		dtFinal = new DateChooserComboAdapter(area, TipoDateChooser.FIM);
		GridData gd_dtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		dtFinal.setLayoutData(gd_dtFinal);
		// Filler for the last cell of the date row.
		new Label(area, SWT.NONE);
		
		Label lblCliente = new Label(area, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCliente.setText("Cliente");
		
		txtCliente = new Text(area, SWT.BORDER);
		// Disabled so the name can only come from the search and clear buttons below.
		txtCliente.setEnabled(false);
		GridData gd_txtCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gd_txtCliente.widthHint = 195;
		txtCliente.setLayoutData(gd_txtCliente);
		
		Button btnSelecionarCliente = formToolkit.createButton(area, "", SWT.NONE);
		btnSelecionarCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Whatever the selection dialog returns, null included, replaces the current
				// choice. The text box is refreshed right after, so it never shows a stale name.
				clienteFornecedor = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				atualizarTextoClienteFornecedor();
			}
		});
		btnSelecionarCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimparCliente = formToolkit.createButton(area, "", SWT.NONE);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				clienteFornecedor = null;
				atualizarTextoClienteFornecedor();
			}
		});
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		Label lblAgrupamento = new Label(area, SWT.NONE);
		lblAgrupamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAgrupamento.setText("Agrupamento");
		
		cvAgrupamento = new ComboViewer(area, SWT.READ_ONLY);
		// Keeps agrupamento in step with the user's changes; the cast assumes the viewer only
		// holds the strings from tipos.
		cvAgrupamento.addSelectionChangedListener(event -> {
			agrupamento = (String) SelectionHelper.getObject(cvAgrupamento.getSelection());
		});
		cvAgrupamento.setContentProvider(ArrayContentProvider.getInstance());
		cvAgrupamento.setInput(tipos);
		Combo comboAgrupamento = cvAgrupamento.getCombo();
		GridData gd_comboAgrupamento = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gd_comboAgrupamento.widthHint = 195;
		comboAgrupamento.setLayoutData(gd_comboAgrupamento);
		cvAgrupamento.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Maps "P" and "R", in any letter case, to their labels. Every other value,
				// including "PR", falls through to the combined label.
				if(element.toString().equalsIgnoreCase("P")){
					return "A Pagar";
				}else if(element.toString().equalsIgnoreCase("R")) {
					return "A Receber";
				}else {
					return "A pagar e receber";
				}
			}
		});
		// Selecting by index on the raw Combo sends no selection event in SWT, so the listener
		// above does not run here. agrupamento keeps its initial "PR", which is what index 0
		// shows.
		comboAgrupamento.select(0);
		new Label(area, SWT.NONE);
		
		new Label(area, SWT.NONE);
		
		return area;
	}
	
	@Override
	protected void okPressed() {
		// Dates are read from the pickers only here and passed through DateHelper before storing,
		// so the getters stay null if the dialog is cancelled. Reading comes before
		// super.okPressed because a JFace dialog disposes its widgets once it closes.
		this.dataInicial = DateHelper.zerarHoras(dtInicial.getValue());
		this.dataFinal = DateHelper.ultimaHoras(dtFinal.getValue());
		super.okPressed();
	}
	
	/**
	 * Shows the chosen client's name, or empties the box when the choice is null after a clear or
	 * an empty selection.
	 */
	private void atualizarTextoClienteFornecedor() {
		if (clienteFornecedor == null) {
			txtCliente.setText("");
		} else {
			txtCliente.setText(clienteFornecedor.getNome());
		}
	}
	
	public ClienteFornecedor getClienteFornecedor() {
		return clienteFornecedor;
	}
	
	/**
	 * Only the field changes; the text box is not refreshed, since only the button handlers call
	 * atualizarTextoClienteFornecedor.
	 */
	public void setClienteFornecedor(ClienteFornecedor clienteFornecedor) {
		this.clienteFornecedor = clienteFornecedor;
	}
	
	public String getAgrupamento() {
		return agrupamento;
	}
	
	public void setAgrupamento(String agrupamento) {
		this.agrupamento = agrupamento;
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
	
	@Override
	protected Point getInitialSize() {
		return new Point(450, 285);
	}
	
	@Override
	public String getTitleDialog() {
		return "Relatório de extrato de contas";
	}
	
	@Override
	public String getMessageDialog() {
		return "";
	}
	
	@Override
	public Image getImageDialog() {
		return null;
	}
}
