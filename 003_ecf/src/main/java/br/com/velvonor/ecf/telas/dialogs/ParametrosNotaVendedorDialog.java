/*
 * Shows a modal form that collects an optional salesperson and a required date range for an
 * invoice report. The search button delegates to `DialogHelper.openFuncionarioSelectionDialog`,
 * stores its result in `funcionario` and refreshes the read-only field. The clear button resets
 * both the field and the selection. When OK is pressed, the date combos are copied into fields by
 * `setarData`, and the dialog closes only if both dates are set. The caller then reads the
 * getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Date;

import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ParametrosNotaVendedorDialog extends VelvonorDialog {
	private Text txtVendedor;

	/**
	 * A null value stands for "no salesperson", meaning all salespeople.
	 */
	private Funcionario funcionario = null;

	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	
	private Date dataInicial;
	private Date dataFinal;
	
	/**
	 * The toolkit is bound to the default display and creates only the two icon buttons.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	public ParametrosNotaVendedorDialog() {
		super();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		// The grid uses four columns: label, field, search and clear. Empty labels pad each date
		// row so the layout stays aligned.
		container.setLayout(new GridLayout(4, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblVendedor = new Label(container, SWT.NONE);
		lblVendedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblVendedor.setText("Vendedor");
		
		txtVendedor = new Text(container, SWT.BORDER);
		// The field is disabled so the selection can change only through the buttons.
		txtVendedor.setEnabled(false);
		txtVendedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Button btnSelecionar = formToolkit.createButton(container, "", SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The helper's return value replaces the current selection unconditionally, so if
				// it returns null the field is emptied.
				funcionario = DialogHelper.openFuncionarioSelectionDialog();
				
				atualizarTextoFuncionario();
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimpar = formToolkit.createButton(container, "", SWT.NONE);
		btnLimpar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				funcionario = null;
				txtVendedor.setText("");
			}
		});
		btnLimpar.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		Label lblDataInicial = new Label(container, SWT.NONE);
		lblDataInicial.setText("Data inicial");
		
		dtInicial = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.INICIO);
		GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdDtInicial.widthHint = 90;
		dtInicial.setLayoutData(gdDtInicial);
		
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		Label lblDataFinal = new Label(container, SWT.NONE);
		lblDataFinal.setText("Data final");
		
		dtFinal = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.FIM);
		GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdDtFinal.widthHint = 90;
		dtFinal.setLayoutData(gdDtFinal);
		
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
	
		return area;
	}

	protected void atualizarTextoFuncionario() {
		// This is null-safe, so it also handles a cleared or empty selection by showing an empty
		// string.
		this.txtVendedor.setText((this.funcionario != null ? this.funcionario.getCodigoNome() : ""));
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(503, 271);
	}

	@Override
	protected void okPressed() {
		setarData();
		// If either date is missing, the method returns early and the dialog stays open with the
		// message. The otherwise successful path continues to the inherited OK handling.
		if (dataInicial == null || dataFinal == null) {
			setErrorMessage("Informe o período");
			return;
		}
		super.okPressed();
	}
	
	/**
	 * The combos are read only here, and only on OK, so the getters reflect the last OK attempt.
	 */
	private void setarData() {
		this.dataInicial = dtInicial.getValue();
		this.dataFinal = dtFinal.getValue();
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	/**
	 * This returns null when no salesperson is selected, which callers treat as "all".
	 */
	public Funcionario getFuncionario() {
		return funcionario;
	}

	@Override
	public String getTitleDialog() {
		return "NF-e emitidas por vendedor";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione um vendedor (ou nenhum para todos) para ter um relatório de notas";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
	
}
