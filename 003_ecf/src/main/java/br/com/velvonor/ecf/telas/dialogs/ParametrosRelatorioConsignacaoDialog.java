/*
 * Collects the parameters for the report named by getTitleDialog: a date range, a summary or
 * detailed model, a status and, for the detailed model only, a grouping. Each choice is a combo of
 * short codes, and its label provider turns each code into a Portuguese caption. The model combo's
 * listener enables or disables the grouping section. okPressed checks the period and each
 * selection, shows an error and keeps the dialog open on the first problem, and otherwise stores
 * the chosen codes with the brackets of the selection text removed.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ParametrosRelatorioConsignacaoDialog extends VelvonorDialog{

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private List<String> statuss = Arrays.asList("TD","AB","CL","CA");
	/**
	 * Model codes; "RS" is first and is the default, and only "DT" gets the detailed caption.
	 */
	private List<String> modelos = Arrays.asList("RS","DT");
	/**
	 * Grouping codes; "CL" is first and becomes the default.
	 */
	private List<String> agrupamentos = Arrays.asList("CL","VD","NC");
	private Section sctnAgrupamento;
	private ComboViewer cvAgrupamento;
	private Combo comboAgrupamento;
	private Date dataInicial;
	private Date dataFinal;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private ComboViewer cvModelo;
	private ComboViewer cvStatus;
	/**
	 * The three code fields are set only when okPressed passes every check, and each holds a bare
	 * code such as "DT".
	 */
	private String modelo;
	private String agrupamento;
	private String status;
	

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		
		// Each group of inputs sits in its own titled section, whose client composite holds the
		// controls.
		Section sctnPeriodo = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnPeriodo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnPeriodo);
		sctnPeriodo.setText("Período");
		
		Composite compositePeriodo = formToolkit.createComposite(sctnPeriodo, SWT.NONE);
		formToolkit.paintBordersFor(compositePeriodo);
		sctnPeriodo.setClient(compositePeriodo);
		compositePeriodo.setLayout(new GridLayout(4, false));
		
		Label lblDe = formToolkit.createLabel(compositePeriodo, "De:", SWT.NONE);
		lblDe.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		
		dtInicial = new DateChooserComboAdapter(compositePeriodo, TipoDateChooser.INICIO);
		GridData gdDtInicial = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 100;
		dtInicial.setLayoutData(gdDtInicial);
		
		Label lblAte = formToolkit.createLabel(compositePeriodo, "Até", SWT.NONE);
		lblAte.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		
		dtFinal = new DateChooserComboAdapter(compositePeriodo, TipoDateChooser.FIM);
		GridData gdDtFinal = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdDtFinal.widthHint = 100;
		dtFinal.setLayoutData(gdDtFinal);
		
		Section sctnModelo = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnModelo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnModelo);
		sctnModelo.setText("Modelo");
		
		Composite compositeModelo = formToolkit.createComposite(sctnModelo, SWT.NONE);
		formToolkit.paintBordersFor(compositeModelo);
		sctnModelo.setClient(compositeModelo);
		compositeModelo.setLayout(new GridLayout(1, false));
		
		cvModelo = new ComboViewer(compositeModelo, SWT.READ_ONLY);
		cvModelo.setContentProvider(ArrayContentProvider.getInstance());
		cvModelo.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				// Only "DT" is named specially; every other code, which here means "RS", shows as
				// "Resumido".
				if(element.equals("DT")) {
					return "Detalhado";
				}
				return "Resumido";
			};
		});
		cvModelo.setInput(modelos);
		cvModelo.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selecao = ((IStructuredSelection) event.getSelection());
				// Compares the selection's text form, "[DT]" for the detailed model. Only that
				// choice enables the grouping widgets, and picking the other model disables them
				// again.
				if(selecao.toString().equals("[DT]")) {
					sctnAgrupamento.setEnabled(true);
					comboAgrupamento.setEnabled(true);
				}else {
					sctnAgrupamento.setEnabled(false);
					comboAgrupamento.setEnabled(false);
				}				
			}
		});
		Combo comboModelo = cvModelo.getCombo();
		comboModelo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Selecting index 0 in code does not notify the listener above, so the grouping widgets
		// keep the disabled state given at creation, which matches this default summary model.
		comboModelo.select(0);
		formToolkit.paintBordersFor(comboModelo);
		
		Section sctnStatus = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnStatus);
		sctnStatus.setText("Situação");
		
		Composite compositeStatus = formToolkit.createComposite(sctnStatus, SWT.NONE);
		formToolkit.paintBordersFor(compositeStatus);
		sctnStatus.setClient(compositeStatus);
		compositeStatus.setLayout(new GridLayout(1, false));
		
		cvStatus = new ComboViewer(compositeStatus, SWT.READ_ONLY);
		cvStatus.setContentProvider(ArrayContentProvider.getInstance());
		cvStatus.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				// Any code other than CA, CL or TD, which in the list means "AB", shows as
				// "Aberta".
				if(element.equals("CA"))
					return "Cancelada";
				if(element.equals("CL"))
					return "Concluída";
				if(element.equals("TD"))
					return "Todos";
				return "Aberta";
			};
		});
		cvStatus.setInput(statuss);
		
		Combo comboStatus = cvStatus.getCombo();
		comboStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		comboStatus.select(0);
		formToolkit.paintBordersFor(comboStatus);
		
		sctnAgrupamento = formToolkit.createSection(area, Section.TITLE_BAR);
		// Starts disabled because the default model is summary; the model listener toggles it from
		// here on.
		sctnAgrupamento.setEnabled(false);
		sctnAgrupamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnAgrupamento);
		sctnAgrupamento.setText("Agrupamento");
		
		Composite compositeAgrupamento = formToolkit.createComposite(sctnAgrupamento, SWT.NONE);
		formToolkit.paintBordersFor(compositeAgrupamento);
		sctnAgrupamento.setClient(compositeAgrupamento);
		compositeAgrupamento.setLayout(new GridLayout(1, false));
		
		cvAgrupamento = new ComboViewer(compositeAgrupamento, SWT.READ_ONLY);
		cvAgrupamento.setContentProvider(ArrayContentProvider.getInstance());
		cvAgrupamento.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				List<String>lista = Arrays.asList("CL","VD","NC");
				// Any other code, here "NC", shows as "Condicional".
				if(element.equals("CL"))
					return "Cliente";
				if(element.equals("VD"))
					return "Vendedor";
				return "Condicional";
			}
		});
		cvAgrupamento.setInput(agrupamentos);
		
		comboAgrupamento = cvAgrupamento.getCombo();
		comboAgrupamento.setEnabled(false);
		comboAgrupamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// A grouping is preselected even while disabled, so a grouping code is stored at OK for
		// either model.
		comboAgrupamento.select(0);
		formToolkit.paintBordersFor(comboAgrupamento);
		
		return area;
	}

	@Override
	protected void okPressed() {
		setarData();
		// Both ends of the period are required; without them the other checks are skipped and only
		// the period message is shown.
		if (dataInicial != null && dataFinal != null ) {
			if(cvModelo.getSelection().isEmpty()) {
				setErrorMessage("Informe o modelo do relatório");
				return;
			}
			// The grouping is only required with the detailed model.
			if(cvModelo.getSelection().toString().equals("[DT]")){
				if(cvAgrupamento.getSelection().isEmpty()) {
					setErrorMessage("No modelo detalhado é preciso informar o agrupamento");
					return;
				}
			}
			if(cvStatus.getSelection().isEmpty()) {
				setErrorMessage("Informe a situação do condicional");
				return;
			}
			
			// A selection text such as "[DT]" becomes "DT" once the brackets are removed. The
			// grouping code is stored for the summary model too.
			setModelo(removeColchetes(cvModelo.getSelection().toString()));
			setStatus(removeColchetes(cvStatus.getSelection().toString()));
			setAgrupamento(removeColchetes(cvAgrupamento.getSelection().toString()));
			// Reached only when every check passes; each failed check returns earlier, leaving the
			// dialog open with its message.
			super.okPressed(); 
		}else
			setErrorMessage("Informe o período");
	}
	
	/**
	 * Reads only the dates; the combos are read in okPressed after the checks.
	 */
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(400, 450);
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de condicional";
	}

	@Override
	public String getMessageDialog() {
		return "Informe os parâmetros para gerar o relatório de condicional";
	}

	@Override
	public Image getImageDialog() {
		return null;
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
	
	public String getModelo() {
		return modelo;
	}
	
	public void setModelo(String modelo) {
		this.modelo = modelo;
	}
	
	public String getAgrupamento() {
		return agrupamento;
	}
	
	public void setAgrupamento(String agrupamento) {
		this.agrupamento = agrupamento;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * Strips every square bracket, e.g. "[CL]" becomes "CL", so the text of a single-element
	 * selection yields the bare code.
	 */
	public String removeColchetes(String string) {
		string=string.replace("[", "");
		string=string.replace("]", "");
		return string;
	}
}
