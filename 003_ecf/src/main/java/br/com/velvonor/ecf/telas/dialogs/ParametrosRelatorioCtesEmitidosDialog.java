/*
 * Collects the parameters for the report named by getTitleDialog: a date range, a status chosen
 * from strings supplied by CteService, and a summary or detailed layout picked with two radio
 * buttons. The constructor loads the status list once, before any widget exists, and
 * createDialogArea makes it the combo's input. When OK is pressed, the dates, status and layout
 * choice are copied into fields before the dialog closes, and callers read them through the
 * getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.CteService;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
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
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ParametrosRelatorioCtesEmitidosDialog extends VelvonorDialog{
	
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	/**
	 * Replaced in the constructor by the service's list, so the combo shows whatever strings that
	 * call returns.
	 */
	private List<String> statusCtes = Lists.newArrayList();
	private CteService service = new CteService();
	
	private String status;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Date dataInicial;
	private Date dataFinal;
	private ComboViewer cvSituacao;
	private Button btnDetalhado;
	private Button btnResumido;
	/**
	 * True only when the Detalhado radio was selected at the moment OK was pressed.
	 */
	private boolean isDetalhado;
		
	/**
	 * The service call runs when the dialog object is created, not when it opens.
	 */
	public ParametrosRelatorioCtesEmitidosDialog() {
		statusCtes=service.getMensagensRetorno();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(4, false));
		GridData gdContainer = new GridData(GridData.FILL_BOTH);
		gdContainer.grabExcessHorizontalSpace = false;
		container.setLayoutData(gdContainer);
		
		Label lblDataInicial = new Label(container, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataInicial, true, true);
		lblDataInicial.setText("Período");
		
		dtInicial = new DateChooserComboAdapter(container, SWT.BORDER, TipoDateChooser.INICIO);
		GridData gdDtInicial = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdDtInicial.widthHint = 129;
		dtInicial.setLayoutData(gdDtInicial);
		formToolkit.adapt(dtInicial, true, true);
		
		Label lblAte = new Label(container, SWT.NONE);
		lblAte.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblAte, true, true);
		lblAte.setText("até");
		
		dtFinal = new DateChooserComboAdapter(container, SWT.BORDER, TipoDateChooser.FIM);
		GridData gdDtFinal = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdDtFinal.widthHint = 134;
		dtFinal.setLayoutData(gdDtFinal);
		formToolkit.adapt(dtFinal, true, true);
		
		Label lblSituao = new Label(container, SWT.NONE);
		lblSituao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSituao, true, true);
		lblSituao.setText("Situação");
		
		// With no label provider set, each status string is shown as it is.
		cvSituacao = new ComboViewer(container, SWT.READ_ONLY);
		cvSituacao.setContentProvider(ArrayContentProvider.getInstance());
        Combo comboSituacao = cvSituacao.getCombo();
        // No entry is selected initially, so the status stays unselected unless the user picks
        // one.
        cvSituacao.setInput(statusCtes);
		GridData gdComboSituacao = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gdComboSituacao.widthHint = 230;
		comboSituacao.setLayoutData(gdComboSituacao);
		
		formToolkit.adapt(comboSituacao, true, true);
	
		// Empty labels fill the first and third cells of this four-column row, so the radios sit
		// in the second and fourth columns.
		new Label(container, SWT.NONE);
		
		// Radio buttons sharing a parent are mutually exclusive; Resumido starts selected, so the
		// default is the summary layout and isDetalhado is false.
		btnResumido = new Button(container, SWT.RADIO);
		formToolkit.adapt(btnResumido, true, true);
		btnResumido.setSelection(true);
		btnResumido.setText("Resumido");
		new Label(container, SWT.NONE);
		
		btnDetalhado = new Button(container, SWT.RADIO);
		formToolkit.adapt(btnDetalhado, true, true);
		btnDetalhado.setText("Detalhado");
		

		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(398, 282);
	}
	
	@Override
	protected void okPressed() {
		// All three values are read before super.okPressed closes the dialog and disposes the
		// widgets. Nothing is checked, so an unselected status or empty date is stored as the
		// helpers return it.
		setarData();
		setarStatus();
		setarIsDetalhado();
		super.okPressed();
	}
	
	private void setarStatus() {
		status = (String)SelectionHelper.getObject(cvSituacao.getSelection());		
	}

	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal   = dtFinal.getValue();
	}
	
	private void setarIsDetalhado() {
		isDetalhado = btnDetalhado.getSelection();
	}

	public Date getDataFinal() {
		return dataFinal;
	}
	
	public Date getDataInicial() {
		return dataInicial;
	}
	
	public String getStatus() {
		return status;
	}
	
	public boolean isDetalhado() {
		return isDetalhado;
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de CT-e emitidos";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione o período de datas e a situação";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
