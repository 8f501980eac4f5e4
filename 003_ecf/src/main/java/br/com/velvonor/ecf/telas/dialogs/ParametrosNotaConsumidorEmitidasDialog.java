/*
 * Collects the parameters for a report of issued NFC-e notes: a status code, a date range and an
 * optional salesperson. createDialogArea lays out the controls on a six-column grid and lets the
 * search and clear buttons replace the vendedor field or set it to null directly. okPressed reads
 * the date pickers and rejects a missing date. It then stores the Integer chosen in the status
 * combo and hands off to the superclass. Callers read the outcome through the getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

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

public class ParametrosNotaConsumidorEmitidasDialog extends VelvonorDialog {

	private Integer tipo;

	private Integer status;

	/**
	 * These are the status codes offered in the combo. The label provider has no case for 4, so it
	 * falls through to "Todas", which is also the default selection.
	 */
	private List<Integer> listaStatus = Arrays.asList(0, 1, 2, 3, 4);// 0 - Autorizada / 1 - Cancelada / 2 - Inutilizada / 3- Sem Status
	private ComboViewer cvStatus;
	private Text txtVendedor;
	/**
	 * Starts as an empty object rather than null. Inside this dialog only setCliente replaces it.
	 */
	private ClienteFornecedor cliente = new ClienteFornecedor();
	/**
	 * Starts as an empty Funcionario, is replaced by the search button and becomes null after the
	 * clear button, so getVendedor can return any of these three states.
	 */
	private Funcionario vendedor = new Funcionario();
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Date dataInicial;
	private Date dataFinal;

	public ClienteFornecedor getCliente() {
		return cliente;
	}

	public void setCliente(ClienteFornecedor cliente) {
		this.cliente = cliente;
	}

	public Funcionario getVendedor() {
		return vendedor;
	}

	public void setVendedor(Funcionario vendedor) {
		this.vendedor = vendedor;
	}

	public Integer getTipo() {
		return tipo;
	}

	public void setTipo(Integer tipo) {
		this.tipo = tipo;
	}

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Each row fills six columns. Row one has the status label, the combo spanning four
		// columns and a filler label. Row two has the period label, start date, "até", end date
		// and two fillers. Row three has the salesperson label, text spanning three columns and
		// the two buttons.
		area.setLayout(new GridLayout(6, false));
		
		Label lblStatus = new Label(area, SWT.NONE);
		lblStatus.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblStatus.setText("Status");
		
		cvStatus = new ComboViewer(area, SWT.READ_ONLY);
		Combo comboStatus = cvStatus.getCombo();
		GridData gdCombo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
		gdCombo.widthHint = 81;
		comboStatus.setLayoutData(gdCombo);
		cvStatus.setContentProvider(ArrayContentProvider.getInstance());
		cvStatus.setInput(listaStatus);
		cvStatus.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				
				Integer elemento = (Integer) element;
				
				// For example, 2 yields "Inutilizadas", while 4 or any other value yields "Todas".
				if(elemento.intValue() == 0) return "Autorizadas";
				if(elemento.intValue() == 1) return "Canceladas";
				if(elemento.intValue() == 2) return "Inutilizadas";
				if(elemento.intValue() == 3) return "Sem status";
				
				return "Todas";
			}
		});
		// Index 4 of listaStatus holds the value 4, so the combo opens showing "Todas".
		comboStatus.select(4);
		
		new Label(area, SWT.NONE);
		
		Label lblDataInicial = new Label(area, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataInicial.setText("Período");
		
		dtInicial = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.INICIO);
		GridData gdDtInicial = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 90;
		dtInicial.setLayoutData(gdDtInicial);
		
		Label lblDataFinal = new Label(area, SWT.RIGHT);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataFinal.setText("até");
		
		dtFinal = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.FIM);
		GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdDtFinal.widthHint = 90;
		dtFinal.setLayoutData(gdDtFinal);
		
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		
		Label lblNewLabel = new Label(area, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel.setAlignment(SWT.RIGHT);
		lblNewLabel.setText("Vendedor");
		
		txtVendedor = new Text(area, SWT.BORDER);
		// Because the field is not editable, the salesperson comes only from the search button and
		// is removed only by the clear button.
		txtVendedor.setEditable(false);
		GridData gdTxtVendedor = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdTxtVendedor.widthHint = 259;
		txtVendedor.setLayoutData(gdTxtVendedor);

		Button btnSelecionarVendedor = formToolkit.createButton(area, "", SWT.NONE);
		btnSelecionarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
				// A null result leaves the current salesperson and its text untouched.
				if (funcionario != null) {
					vendedor = funcionario;
					atualizarTextoVendedor();
				}
			}
		});
		btnSelecionarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		GridData gdBtnSelecionarVendedor = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdBtnSelecionarVendedor.widthHint = 26;
		btnSelecionarVendedor.setLayoutData(gdBtnSelecionarVendedor);
		
		Button btnLimpar = formToolkit.createButton(area, "", SWT.NONE);
		btnLimpar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// After this, vendedor is null, so getVendedor returns null instead of the initial
				// empty Funcionario.
				vendedor = null;
				txtVendedor.setText("");
			}
		});
		btnLimpar.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(485, 261);
	}

	@Override
	protected void okPressed() {
		
		this.setarData();
		
		if(dataInicial == null || dataFinal == null) {
			setErrorMessage("Informe o período");
			return;
		}
		
		// The status is read only after the date check passes, so a rejected OK leaves status as
		// it was before.
		Integer i = (Integer) SelectionHelper.getObject(cvStatus.getSelection());
		this.setStatus(i);
		super.okPressed();
	}
	
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	protected void atualizarTextoVendedor() {
		// Called only right after a non-null funcionario has been assigned, so vendedor is set
		// whenever this runs.
		txtVendedor.setText(vendedor.getCodigoNome());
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

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de NFC-e emitidas";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione o período e o tipo (se necessário) para ter um relatório das notas";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
