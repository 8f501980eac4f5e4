/*
 * Collects the parameters for the tables and gourmet cards report: a start date, an end date and a
 * filter code. createDialogArea builds the date choosers and a read-only filter combo. When OK is
 * pressed, okPressed copies their values into plain fields before the dialog closes. Callers then
 * read those fields through the getters once the dialog has returned.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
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

public class ParametrosRelatorioMesaCartoesGourmetDialog extends VelvonorDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private DateChooserComboAdapter dtFinal;
	private DateChooserComboAdapter dtInicial;
	private String filtro;
	/**
	 * Codes listed in the filter combo; getFiltro returns the chosen code itself, not the text the
	 * label provider shows for it.
	 */
	private List<String> listFiltros = Lists.newArrayList("F", "C");
	/**
	 * Filled only in okPressed (or through the setters), so these fields stay null after a cancel.
	 */
	private Date dataInicial;
	private Date dataFinal;
	private ComboViewer cvFiltro;

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);

		// Labels are right-aligned in their cells, and the filter combo spans three columns so it
		// fills the rest of its row.
		area.setLayout(new GridLayout(4, false));

		final Label lblDataInicial = new Label(area, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataInicial, true, true);
		lblDataInicial.setText("Data inicial");
		this.dtInicial = new DateChooserComboAdapter(area, TipoDateChooser.INICIO);

		final Label lblDataFinal = new Label(area, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataFinal, true, true);
		lblDataFinal.setText("Data final");
		this.dtFinal = new DateChooserComboAdapter(area, TipoDateChooser.FIM);

		final Label lblFiltro = formToolkit.createLabel(area, "Filtro", SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		cvFiltro = new ComboViewer(area, SWT.READ_ONLY);
		cvFiltro.setContentProvider(ArrayContentProvider.getInstance());
		cvFiltro.setInput(listFiltros);
		cvFiltro.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				// Only "F" gets the finished-accounts text; any other element, here "C", falls
				// through to the canceled text.
				if (element.toString().equals("F")) {
					return "Contas finalizadas";
				}
				return "Contas canceladas";
			}
		});
		
		final Combo comboFiltro = this.cvFiltro.getCombo();
		comboFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.paintBordersFor(comboFiltro);
		// Preselects index 0, the "F" entry, so okPressed finds a selection even when the user
		// never opens the combo.
		comboFiltro.select(0);
		
		return area;
	}

	@Override
	protected void okPressed() {
		// Values are copied before super.okPressed because that call closes the dialog and
		// disposes its widgets, after which the getters serve only these copies.
		settarDatas();
		filtro = (String) SelectionHelper.getObject(cvFiltro.getSelection());
		super.okPressed();
	}
	
	private void settarDatas() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(362, 276);
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de Mesas/Cartões Gourmet";
	}

	@Override
	public String getMessageDialog() {
		return "Informe os parâmetros para gerar o relatório";
	}

	@Override
	public Image getImageDialog() {
		return ImageEnum.ICONE_RELATORIO.getImage();
	}

	/**
	 * The setters change only the fields and never push values back into the widgets.
	 */
	public String getFiltro() {
		return filtro;
	}

	public void setFiltro(String filtro) {
		this.filtro = filtro;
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
