/*
 * Collects report filters for conhecimentos by CST: a date period, an optional CST code and a
 * status code, chosen in an SWT dialog. createDialogArea builds the widgets and attaches a
 * selection listener to each of the two ComboViewers, which copies the choice into the cst or
 * status field as soon as it changes. The two dates stay inside the date widgets until okPressed
 * copies them into dtInicial and dtFinal. Callers read all four values through the getters after
 * the dialog closes, and the date getters return null until OK has been pressed.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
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

public class ParametrosConhecimentoCSTDialog extends VelvonorDialog{

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private DateChooserComboAdapter dataInicial;
	private DateChooserComboAdapter dataFinal;
	/**
	 * Default returned by getStatus when the status combo is never touched or setStatus is never
	 * called; "1" is not one of the listaStatus codes.
	 */
	private String status = "1";
	/**
	 * Stays null until a CST is chosen; the dialog message presents no CST as meaning all of them.
	 */
	private String cst = null;
	private Date dtInicial;
	private Date dtFinal;
	/**
	 * Raw CST codes fed to the combo; the label provider below turns each one into its display
	 * text.
	 */
	private List<String> csts = Arrays.asList("00","20","40","41","51","60","90");
	/**
	 * Status codes for the second combo; "0" has no label of its own and shows as "Outros".
	 */
	private List<String> listaStatus = Arrays.asList("100","101","102","0");

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		
		Composite container = new Composite(area, SWT.NONE);
		// Four columns: row one holds Período, start date, até and end date; the CST and Status
		// rows each put a label in column one and a combo spanning the other three.
		container.setLayout(new GridLayout(4, false));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Label lblPeriodo = new Label(container, SWT.NONE);
		formToolkit.adapt(lblPeriodo, true, true);
		lblPeriodo.setText("Período");
		
		dataInicial = new DateChooserComboAdapter(container,SWT.BORDER,TipoDateChooser.INICIO);
		{
			GridData gdDataInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gdDataInicial.widthHint = 103;
			dataInicial.setLayoutData(gdDataInicial);
		}
		formToolkit.adapt(dataInicial, true, true);
		
		Label lblAte = new Label(container, SWT.NONE);
		lblAte.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAte, true, true);
		lblAte.setText("até");
		
		dataFinal = new DateChooserComboAdapter(container, SWT.BORDER,TipoDateChooser.FIM);
		{
			GridData gdDataFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gdDataFinal.widthHint = 95;
			dataFinal.setLayoutData(gdDataFinal);
		}
		formToolkit.adapt(dataFinal, true, true);
		
		Label lblCst = new Label(container, SWT.NONE);
		lblCst.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCst, true, true);
		lblCst.setText("CST");
		
		ComboViewer cvCst = new ComboViewer(container, SWT.READ_ONLY);
		// Runs on every selection change and stores the first selected element in cst; an empty
		// selection returns early and keeps the previous value.
		cvCst.addSelectionChangedListener((event)->{
			IStructuredSelection selecao = (IStructuredSelection)cvCst.getSelection();
			if(selecao.isEmpty()){
				return;
			}
			cst = selecao.getFirstElement().toString();
		});
		Combo comboCst = cvCst.getCombo();
		formToolkit.adapt(comboCst, true, true);
		
		cvCst.setContentProvider(ArrayContentProvider.getInstance());
		cvCst.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				// Only 00 through 60 are tested explicitly; 90, and any other element, falls
				// through to the final return.
				if(element.equals("00")){
					return "00 – tributação normal ICMS";
				}else if(element.equals("20")){
					return "20 – tributação com BC reduzida do ICMS";
				}else if(element.equals("40")){
					return "40 – ICMS isenção";
				}else if(element.equals("41")){
					return "41 – ICMS não triutada";
				}else if(element.equals("51")){
					return "51 – ICMS diferido";
				}else if(element.equals("60")){
					return "60 – ICMS cobrado anteriormente por substituição tributária";	
				}
				return "90 – ICMS outros";
			}
		});
		// The content and label providers are set first, so every code in the input is shown
		// through getText above.
		cvCst.setInput(csts.toArray());
		GridData gdComboCst = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		gdComboCst.widthHint = 237;
		comboCst.setLayoutData(gdComboCst);
		
		Label lblStatus = new Label(container, SWT.NONE);
		lblStatus.setText("Status");
		formToolkit.adapt(lblStatus, true, true);
		lblStatus.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		ComboViewer cvStatus = new ComboViewer(container, SWT.READ_ONLY);
		cvStatus.addSelectionChangedListener((event)->{
			IStructuredSelection selecao = (IStructuredSelection)cvStatus.getSelection();
			if(selecao.isEmpty()){
				return;
			}
			status = selecao.getFirstElement().toString();
		});
		Combo comboStatus = cvStatus.getCombo();
		cvStatus.setContentProvider(ArrayContentProvider.getInstance());
		cvStatus.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				if(element.equals("100")){
					return "100 - Autorizado o uso do CT-e";
				}else if(element.equals("101")){
					return "101 - Cancelamento do CT-e homologado";
				}else if(element.equals("102")){
					return "102 - Inutilização de número homologado";
				}
				return "Outros";
			}
		});
		// Same order as the CST combo: providers first, then the four status codes as input.
		cvStatus.setInput(listaStatus.toArray());
		comboStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(comboStatus, true, true);
		
		
		return area;
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(430, 270);
	}
	
	@Override
	protected void okPressed() {
		// The dates are read only here, so cancelling the dialog leaves dtInicial and dtFinal
		// null.
		setarDatas();
		super.okPressed();
	}
	
	private void setarDatas(){
		dtInicial = dataInicial.getValue();
		
		// The end date passes through a Calendar set to the widget value, so dtFinal holds the
		// same instant as a new Date returned by getTime.
		Calendar cf = Calendar.getInstance();
		cf.setTime(dataFinal.getValue());
		dtFinal = cf.getTime();
	}

	public Date getDtFinal() {
		return dtFinal;
	}

	public Date getDtInicial() {
		return dtInicial;
	}
	
	public String getCst() {
		return cst;
	}
	
	public String getStatus() {
		return status;
	}
	
	/**
	 * Lets a caller preset the status before the dialog opens; any later combo selection
	 * overwrites it.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String getTitleDialog() {
		return "Conhecimentos emitidios por CST";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione um CST (ou nenhum para todos) para ter um relatório dos conhecimentos";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
