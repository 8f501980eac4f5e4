/*
 * Lets the user choose how a list of MovimentacaoCreditoEntrada records is printed, then generates
 * the report. The dialog offers three checkboxes (value, client name, date/time) and a paper
 * choice between A4 and Cupom. The radio buttons update imprimirA4 as soon as they fire, while the
 * checkboxes are read only in okPressed. okPressed copies them into fields and hands everything to
 * MovimentacaoCreditoEntradaCommand through gerarRelatorio. The dialog closes after the report
 * attempt whether or not it succeeded.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.MovimentacaoCreditoEntradaCommand;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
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
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class VisualizarValeDialog extends VelvonorDialog{
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private List<MovimentacaoCreditoEntrada> valeSelecionado;
	private boolean mostrarValorVale;
	private boolean mostrarNomeCliente;
	private boolean mostrarDataHora = false;
	/**
	 * Starts true to match the A4 button, which is preselected in createDialogArea.
	 */
	private boolean imprimirA4 = true;
	private Button btnMostrarValorNoVale;
	private Button btnMostrarNomeCliente;
	private Button btnMostrarDataHora;
	/**
	 * Read once, when the dialog object is constructed, through a new PreferenciaService. It is
	 * used only in the title.
	 */
	private String DESCRICAO_PARAMETRIZADA_VALES = new PreferenciaService().find().getDescricaoPadraoVales();
	
	public VisualizarValeDialog(List<MovimentacaoCreditoEntrada> valeSelecionado) {
		this.valeSelecionado = valeSelecionado;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Two columns: the first two checkboxes share a row, the third starts the next row, and
		// the paper section spans both columns.
		area.setLayout(new GridLayout(2, false));
		
		btnMostrarValorNoVale = new Button(area, SWT.CHECK);
		formToolkit.adapt(btnMostrarValorNoVale, true, true);
		btnMostrarValorNoVale.setText("Mostrar valor");
		
		btnMostrarNomeCliente = new Button(area, SWT.CHECK);
		formToolkit.adapt(btnMostrarNomeCliente, true, true);
		btnMostrarNomeCliente.setText("Mostrar cliente");
		
		btnMostrarDataHora = new Button(area, SWT.CHECK);
		formToolkit.adapt(btnMostrarDataHora, true, true);
		btnMostrarDataHora.setText("Mostrar data/hora");
		
		Section sctnTipoImpressaoVale = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnTipoImpressaoVale.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnTipoImpressaoVale);
		sctnTipoImpressaoVale.setText("Tipo de papel");
		sctnTipoImpressaoVale.setExpanded(true);
		
		Composite composite = formToolkit.createComposite(sctnTipoImpressaoVale, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnTipoImpressaoVale.setClient(composite);
		// The six columns are filled as follows: the A4 button takes one cell, Cupom takes three,
		// and the two empty labels at the end take two, so 1 + 3 + 2 = 6 completes the row.
		composite.setLayout(new GridLayout(6, false));
		
		Button btnPapelA = new Button(composite, SWT.RADIO);
		GridData gdBtnPapelA = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdBtnPapelA.widthHint = 100;
		btnPapelA.setLayoutData(gdBtnPapelA);
		// Sets imprimirA4 when this button fires a selection event. Unlike the checkboxes, the
		// paper choice is not read from the widgets at OK time.
		btnPapelA.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				imprimirA4 = true;
			}
		});
		formToolkit.adapt(btnPapelA, true, true);
		btnPapelA.setText("Papel A4");
		btnPapelA.setImage(ImageEnum.ICONE_RELATORIO.getImage());
		btnPapelA.setSelection(true);
		
		Button btnCupom = new Button(composite, SWT.RADIO);
		btnCupom.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		btnCupom.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				imprimirA4 = false;
			}
		});
		formToolkit.adapt(btnCupom, true, true);
		btnCupom.setText("Cupom");
		btnCupom.setImage(ImageEnum.ICONE_IMPRESSORA.getImage());
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		return area;
	}
	@Override
	protected void okPressed() {
		// The checkbox states overwrite whatever these fields held, including a value given
		// earlier to setMostrarDataHora.
		mostrarNomeCliente = btnMostrarNomeCliente.getSelection();
		mostrarValorVale = btnMostrarValorNoVale.getSelection();
		mostrarDataHora = btnMostrarDataHora.getSelection();
		gerarRelatorio();
		// close() is called instead of super.okPressed(), and it runs even when gerarRelatorio has
		// reported an error.
		close();
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(350, 280);
	}
	@Override
	public String getTitleDialog() {
		return "Visualização de "+DESCRICAO_PARAMETRIZADA_VALES;
	}
	@Override
	public String getMessageDialog() {
		return "Configurações de visualização";
	}
	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("relatorio/report32.png");
	}
	private void gerarRelatorio() {
		// Each option is set on the command before execute, which receives null as its event. A
		// failure is logged and shown to the user, not rethrown.
		MovimentacaoCreditoEntradaCommand vale = new MovimentacaoCreditoEntradaCommand(valeSelecionado,mostrarValorVale);
		vale.setImprimirA4(imprimirA4);
		vale.setImprimirAutomaticamente(false);
		vale.setMostrarNomeCliente(mostrarNomeCliente);
		vale.setMostrarDataHora(mostrarDataHora);
		try {
			vale.execute(null);
		} catch (ExecutionException e) {
			Logger.getLogger(getClass()).error("Ocorreu um erro ao gerar o relatório.", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao gerar o vale", e);
		}
	}

	public boolean isMostrarDataHora() {
		return mostrarDataHora;
	}

	/**
	 * okPressed replaces this value with the checkbox state, which is created unchecked, so a
	 * value set here does not reach the report okPressed produces.
	 */
	public void setMostrarDataHora(boolean mostrarDataHora) {
		this.mostrarDataHora = mostrarDataHora;
	}
	
}
