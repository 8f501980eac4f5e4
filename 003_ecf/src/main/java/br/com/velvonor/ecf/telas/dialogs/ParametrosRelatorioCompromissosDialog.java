/*
 * Collects the parameters for an appointments report: a start and end date, a resolution filter
 * and a sort direction. createDialogArea builds two collapsible form sections, one with two date
 * pickers and one with two read-only combo viewers, each combo preselected to its first entry.
 * When OK is pressed, okPressed copies the picker values and both combo selections into fields
 * before the dialog closes, and the getters expose those fields to the caller. Until then the
 * getters return the field defaults, or whatever the setters stored; the widgets are never
 * initialized from these fields.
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ParametrosRelatorioCompromissosDialog extends VelvonorDialog {
	
	/**
	 * Bound to the default display; every section, composite and label in the dialog area is
	 * adapted or bordered through this one toolkit.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Date dataInicial;
	private Date dataFinal;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Entries are shown unchanged in the type combo, and the selected string itself becomes tipo,
	 * so callers compare against these exact texts.
	 */
	private List<String> listaTipos = Arrays.asList("Todos", "Resolvidos", "Não resolvidos");
	/**
	 * Sort codes rather than labels; the label provider turns them into readable text, and the
	 * chosen code is what getOrdenacao returns.
	 */
	private List<String> listaOrdenacao = Arrays.asList("C", "D");
	/**
	 * Defaults equal index 0 of each list, which is what the combos preselect, so the fields and
	 * the initial widget state agree.
	 */
	private String tipo = "Todos";
	private String ordenacao = "C";
	private ComboViewer cvTipo;
	private ComboViewer cvOrdenacao;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		
		Section sctnPeriodo = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		sctnPeriodo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnPeriodo);
		sctnPeriodo.setText("Período");
		sctnPeriodo.setExpanded(true);
		
		Composite compositePeriodo = new Composite(sctnPeriodo, SWT.NONE);
		formToolkit.adapt(compositePeriodo);
		formToolkit.paintBordersFor(compositePeriodo);
		sctnPeriodo.setClient(compositePeriodo);
		// Four columns put label, start picker, label and end picker on a single row.
		compositePeriodo.setLayout(new GridLayout(4, false));
		
		Label lblDataInicial = new Label(compositePeriodo, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataInicial, true, true);
		lblDataInicial.setText("Data inicial");
		
		dtInicial = new DateChooserComboAdapter(compositePeriodo, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.INICIO);
		dtInicial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(dtInicial, true, true);
		
		Label lblDataFinal = new Label(compositePeriodo, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataFinal, true, true);
		lblDataFinal.setText("Data final");
		
		dtFinal = new DateChooserComboAdapter(compositePeriodo, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.FIM);
		dtFinal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(dtFinal, true, true);
		
		Section sctnFiltros = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		sctnFiltros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnFiltros);
		sctnFiltros.setText("Filtros");
		sctnFiltros.setExpanded(true);
		
		Composite compositeFiltros = new Composite(sctnFiltros, SWT.NONE);
		formToolkit.adapt(compositeFiltros);
		formToolkit.paintBordersFor(compositeFiltros);
		sctnFiltros.setClient(compositeFiltros);
		// Two columns pair each filter label with its combo on its own row.
		compositeFiltros.setLayout(new GridLayout(2, false));
		
		Label lblTipo = new Label(compositeFiltros, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipo, true, true);
		lblTipo.setText("Tipo");
		
		cvTipo = new ComboViewer(compositeFiltros, SWT.READ_ONLY);
		cvTipo.setContentProvider(ArrayContentProvider.getInstance());
		cvTipo.setInput(listaTipos);
		cvTipo.setLabelProvider(new LabelProvider() {
			
			@Override
			public String getText(Object element) {
				return element.toString();
			}
		});
		Combo comboTipo = cvTipo.getCombo();
		comboTipo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboTipo);
		comboTipo.select(0);
		
		Label lblOrdenacao = new Label(compositeFiltros, SWT.NONE);
		lblOrdenacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblOrdenacao, true, true);
		lblOrdenacao.setText("Ordenação");
		
		cvOrdenacao = new ComboViewer(compositeFiltros, SWT.READ_ONLY);
		cvOrdenacao.setContentProvider(ArrayContentProvider.getInstance());
		cvOrdenacao.setInput(listaOrdenacao);
		cvOrdenacao.setLabelProvider(new LabelProvider() {
			
			@Override
			public String getText(Object element) {
				// Any element other than "C" is labelled descending, so "D" shows as
				// "Decrescente".
				if(element.toString().equals("C")) {
					return "Crescente";
				} else {
					return "Decrescente";
				}
			}
		});
		Combo comboOrdenacao = cvOrdenacao.getCombo();
		comboOrdenacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboOrdenacao);
		comboOrdenacao.select(0);
		
		return area;
	}
	
	@Override
	protected void okPressed() {
		// Widget values must be read before super.okPressed, which closes the dialog and disposes
		// its controls; reading them afterwards would fail.
		setarData();
		// The cast holds because the viewer input contains only String elements from listaTipos.
		tipo = (String) SelectionHelper.getObject(cvTipo.getSelection());
		ordenacao = (String) SelectionHelper.getObject(cvOrdenacao.getSelection());
		super.okPressed();
	}
	
	/**
	 * Copies both picker values into the fields so they outlive the disposed widgets.
	 */
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 350 by 350 pixels, ignoring the computed preferred size.
		return new Point(350, 350);
	}
	
	@Override
	public String getTitleDialog() {
		return "Relatório de compromissos";
	}
	
	@Override
	public String getMessageDialog() {
		return "Informe os parâmetros para gerar o relatório de compromissos";
	}
	
	@Override
	public Image getImageDialog() {
		// Returning null leaves the dialog header without an image.
		return null;
	}

	/**
	 * Null until OK is pressed or setDataInicial is called, since the field has no initializer.
	 */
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

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getOrdenacao() {
		return ordenacao;
	}

	public void setOrdenacao(String ordenacao) {
		this.ordenacao = ordenacao;
	}

}
