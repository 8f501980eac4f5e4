/*
 * Collects the parameters for the service ranking report: a start and an end date, a sort key and
 * whether services are grouped. The widgets only hold the user's input while the dialog is open.
 * okPressed copies the checkbox, both dates and the chosen order into plain fields before the
 * dialog closes, and callers read those fields through the getters afterwards. The order key "q"
 * becomes "quantidade" and any other choice becomes "valorservico".
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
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
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

public class ParametrosRelatorioRankingServicoDialog extends VelvonorDialog {
	/**
	 * Styles the sections, composites and controls of the form, and is created with the default
	 * display when the dialog object is.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Internal keys for the sort options; the label provider turns "q" into Quantidade and the
	 * other key into Valor.
	 */
	private List<String> ordenacaoList = Arrays.asList("q", "v");
	/**
	 * Set in okPressed to "quantidade" or "valorservico", and stays null until the user confirms
	 * or setOrdem is called.
	 */
	private String ordem;
	private Date dataInicial;
	private Date dataFinal;
	private DateChooserComboAdapter dtFinal;
	private DateChooserComboAdapter dtInicial;
	private Button btnAgruparServicos;
	private boolean agruparServico;
	private ComboViewer cvOrdenacao;

	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		
		Composite container = new Composite(area, SWT.NONE);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		container.setLayout(new GridLayout(1, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Section sctnPeriodo = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnPeriodo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnPeriodo);
		sctnPeriodo.setText("Período");
		
		Composite compositePeriodo = formToolkit.createComposite(sctnPeriodo, SWT.NONE);
		formToolkit.paintBordersFor(compositePeriodo);
		sctnPeriodo.setClient(compositePeriodo);
		compositePeriodo.setLayout(new GridLayout(4, false));

		Label lblDataInicial = new Label(compositePeriodo, SWT.NONE);
		formToolkit.adapt(lblDataInicial, true, true);
		lblDataInicial.setText("Data inicial");

		dtInicial = new DateChooserComboAdapter(
				compositePeriodo, 
				DateChooserComboAdapter.TipoDateChooser.INICIO
		);
		
		formToolkit.adapt(dtInicial);
		formToolkit.paintBordersFor(dtInicial);
		
		Label lblDataFinal = new Label(compositePeriodo, SWT.NONE);
		formToolkit.adapt(lblDataFinal, true, true);
		lblDataFinal.setText("Data final");

		dtFinal = new DateChooserComboAdapter(
				compositePeriodo, 
				DateChooserComboAdapter.TipoDateChooser.FIM
		);
		formToolkit.adapt(dtFinal);
		formToolkit.paintBordersFor(dtFinal);
		
		Section sctnOrdenao = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnOrdenao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnOrdenao);
		sctnOrdenao.setText("Ordenação");
		
		Composite compositeOrdenacao = formToolkit.createComposite(sctnOrdenao, SWT.NONE);
		formToolkit.paintBordersFor(compositeOrdenacao);
		sctnOrdenao.setClient(compositeOrdenacao);
		compositeOrdenacao.setLayout(new GridLayout(1, false));

		cvOrdenacao = new ComboViewer(compositeOrdenacao, SWT.READ_ONLY);
		cvOrdenacao.setContentProvider(ArrayContentProvider.getInstance());
		cvOrdenacao.setInput(ordenacaoList);
		cvOrdenacao.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				// Only "q" is tested, so every other key, here "v", is shown as Valor.
				if (element.equals("q")) {
					return "Quantidade";
				}
				
				return "Valor";
			}
		});
		
		Combo comboOrdenacao = cvOrdenacao.getCombo();
		comboOrdenacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboOrdenacao);
		// Selects the first entry, "q", so Quantidade is chosen unless the user changes it and
		// okPressed has a selection to read.
		comboOrdenacao.select(0);
		
		// Added directly to area, outside the white container that holds the two sections.
		btnAgruparServicos = new Button(area, SWT.CHECK);
		formToolkit.adapt(btnAgruparServicos, true, true);
		btnAgruparServicos.setText("Agrupar serviços");
		btnAgruparServicos.setEnabled(true);
		

		return area;
	}

	@Override
	protected void okPressed() {
		// Widget values are read before super.okPressed, because closing the dialog disposes its
		// widgets and they can no longer be queried afterwards.
		agruparServico = btnAgruparServicos.getSelection();
		setterData();
		
		// Maps the combo key to the report's sort value; for example, "q" gives "quantidade" and
		// "v" gives "valorservico".
		if (SelectionHelper.getObject(cvOrdenacao.getSelection()).equals("q")) {
			ordem = "quantidade";
		} else {
			ordem = "valorservico";
		}
		
		super.okPressed();
	}

	/**
	 * Copies both chooser values into the date fields. It is called only from okPressed, so after
	 * a cancel the fields keep their previous values.
	 */
	private void setterData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(381, 341);
	}

	@Override
	public String getTitleDialog() {
		return "Ranking de serviços";
	}

	@Override
	public String getMessageDialog() {
		return "Informe os parâmetros para geração do relatório";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	public String getOrdem() {
		return ordem;
	}

	/**
	 * Values given through these setters before the dialog opens are overwritten when the user
	 * confirms, since okPressed assigns ordem, both dates and the grouping flag.
	 */
	public void setOrdem(String ordem) {
		this.ordem = ordem;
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

	public boolean isAgruparServico() {
		return agruparServico;
	}

	public void setAgruparServico(boolean agruparServico) {
		this.agruparServico = agruparServico;
	}
}
