/*
 * Builds a report-parameter dialog that takes either a date range or a cash register number, and
 * returns the chosen values through getters after OK. The register field accepts only digit-led
 * input. It is looked up through CaixaService when the field loses focus or after a pick in
 * SelecaoCaixaDialog. A found register fills and locks both date choosers with its opening and
 * closing dates, while clearing or a failed lookup unlocks them. okPressed copies the chooser
 * values into the date fields and closes only when both dates are present or a register is held.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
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
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

public class ParametrosTaxaEntregaDialog extends VelvonorDialog {

    private DateChooserComboAdapter dtInicial;
    private DateChooserComboAdapter dtFinal;
    private Date dataInicial;
    private Date dataFinal;
	private Text txtCaixa;
	private Caixa caixa;
	private Button btnLimparCaixa;
	private Button btnSelecionarCaixa;
	
	/**
	 * One toolkit bound to the default display styles the section, the composites and the adapted
	 * widgets below.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());


   

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		container.setLayout(new GridLayout(1, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Section sctnDialog = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnDialog.setTouchEnabled(true);
		sctnDialog.setText("Período");
		sctnDialog.setExpanded(true);
		sctnDialog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnDialog);
		
		Composite compositeArea = formToolkit.createComposite(sctnDialog, SWT.NONE);
		sctnDialog.setClient(compositeArea);
		formToolkit.paintBordersFor(compositeArea);
		// Ten columns fit both rows exactly: 1 label + 5 for the start date + 1 label + 3 for the
		// end date, then 1 label + 7 for the register text + 2 buttons.
		compositeArea.setLayout(new GridLayout(10, false));
		
		Label lblDataInicial = new Label(compositeArea, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataInicial, true, true);
		lblDataInicial.setText("Data inicial");
		
		dtInicial = new DateChooserComboAdapter(compositeArea, TipoDateChooser.INICIO);
		dtInicial.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		
		Label lblDataFinal = new Label(compositeArea, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataFinal.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDataFinal.setText("Data final");
		
		dtFinal = new DateChooserComboAdapter(compositeArea, TipoDateChooser.FIM);
		dtFinal.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		
		Label lblCaixa = new Label(compositeArea, SWT.NONE);
		lblCaixa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCaixa, true, true);
		lblCaixa.setText("Nº Caixa ");
		
		txtCaixa = new Text(compositeArea, SWT.BORDER);
		txtCaixa.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// The lookup's return value is ignored here; what matters is its effect on the
				// register field, the date choosers and the error message.
				caixaExiste();
			}
		});
		
		txtCaixa.addVerifyListener(new VerifyListener() {

			@Override
			public void verifyText(VerifyEvent e) {

				// Delete and backspace are let through so the number can be edited.
				if (e.keyCode == SWT.DEL || e.keyCode == SWT.BS)
					return;

				// deletions and programmatic clearing carry no text
				if (e.text.isEmpty())
					return;

				// An insertion is refused when its first character is not a digit, so typing "a"
				// is blocked while "7" is accepted.
				if (!(Character.isDigit(e.text.charAt(0)))) {

					e.doit = false;
				}

			}
		});

		GridData gd_txtCaixa = new GridData(SWT.FILL, SWT.CENTER, false, false, 7, 1);
		gd_txtCaixa.widthHint = 163;
		txtCaixa.setLayoutData(gd_txtCaixa);
		formToolkit.adapt(txtCaixa, true, true);
		
		btnSelecionarCaixa = new Button(compositeArea, SWT.NONE);
		btnSelecionarCaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				SelecaoCaixaDialog sel = new SelecaoCaixaDialog(false);
				
				if(sel.open() == Dialog.OK) {
					// Setting the text does not fire focusLost, so the lookup is run explicitly to
					// load the chosen register and lock the dates.
					txtCaixa.setText(sel.getCaixaSelecionado());
					caixaExiste();
				}
			}
		});
		formToolkit.adapt(btnSelecionarCaixa, true, true);
		btnSelecionarCaixa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		btnLimparCaixa = new Button(compositeArea, SWT.NONE);
		btnLimparCaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing drops the register and enables the date fields again, still holding
				// that register's dates until they are changed.
				caixa = null;
				txtCaixa.setText("");
				dtInicial.setEnabled(true);
				dtFinal.setEnabled(true);
			}
		});
		btnLimparCaixa.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparCaixa, true, true);
		return area;
	}
	
	/**
	 * Looks up the typed register number and brings the register field, the date choosers and the
	 * error message in line with the result. It returns false only when a number was given and no
	 * register matched.
	 */
	private boolean caixaExiste() {
		
		
		// An empty field counts as valid and drops any register found earlier.
		if(!txtCaixa.getText().isEmpty()) {
			try {
				CaixaService caixaService = new CaixaService();
				// A number too long for a long, such as twenty digits, makes parseLong throw and
				// ends in the catch below.
				final Caixa cx = caixaService.find(Long.parseLong(txtCaixa.getText()));
					
				if(cx != null) {
					dtInicial.setEnabled(false);
					dtFinal.setEnabled(false);
					dtInicial.setValue(cx.getDataAbertura());
					dtFinal.setValue(cx.getDataFechamento());
					// A later lookup that finds no register, or an empty field, resets this field.
					caixa = cx;
					setErrorMessage(null);
					return true;
				}else {
					setErrorMessage("Caixa não Encontrado");
					caixa = null;
					dtInicial.setEnabled(true);
					dtFinal.setEnabled(true);
					return false;
				}
			}catch(Exception ex) {
				// On any failure the user is notified and true is returned, leaving the register
				// field and the date choosers as they were.
				NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao buscar o caixa", ex);
				return true;
			}
		}else {
			caixa = null;
			dtInicial.setEnabled(true);
			dtFinal.setEnabled(true);
			return true;
		}
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(372, 286);
	}
	
	@Override
	protected void okPressed() {
		
		// The choosers are read only here, so getDataInicial and getDataFinal return null until OK
		// has been pressed.
		setarData();
		// && binds tighter than ||, so with no dates but a found register the dialog still closes.
		// With only a start date and no register it stays open and shows the message.
		if(dataInicial != null && dataFinal != null || caixa != null)
			super.okPressed();
		else
			setErrorMessage("Informe o período");
	}
	
	private void setarData() {
		dataInicial = this.dtInicial.getValue();
		dataFinal	= this.dtFinal.getValue();
	}

	/**
	 * Holds the register from the last successful lookup, or null after clearing, a miss or an
	 * empty field.
	 */
	public Caixa getCaixa() {
		return caixa;
	}

	/**
	 * Only assigns the field; the text box and the date choosers are not updated.
	 */
	public void setCaixa(Caixa caixa) {
		this.caixa = caixa;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public Date getDataInicial() {
		return dataInicial;
	}


	@Override
	public String getTitleDialog() {
		return "Relatório de taxas de entrega";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione um período para gerar o relatório das taxas de entrega";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
