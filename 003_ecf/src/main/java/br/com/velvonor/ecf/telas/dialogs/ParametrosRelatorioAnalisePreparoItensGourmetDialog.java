/*
 * Collects a date range and an optional product for a report on average preparation time. The
 * fields sit in a titled form section. The product cannot be typed: it is set only through a
 * selection dialog, or cleared, and each change is mirrored into a disabled text field. On OK the
 * two dates are copied out of the pickers, and the caller reads the dates and the product through
 * the getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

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
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

public class ParametrosRelatorioAnalisePreparoItensGourmetDialog extends VelvonorDialog {
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private DateChooserComboAdapter dtFinal;
	private DateChooserComboAdapter dtInicial;
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * The chosen product, or null when none is chosen. It is set only by the select and clear
	 * buttons, or by setProduto.
	 */
	private Produto produto;
	private Text txtProduto;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		
		Section sctnParametros = formToolkit.createSection(area, Section.TITLE_BAR);
		GridData gdSctnParametros = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdSctnParametros.widthHint = 334;
		sctnParametros.setLayoutData(gdSctnParametros);
		formToolkit.paintBordersFor(sctnParametros);
		sctnParametros.setText("Parâmetros");
		
		Composite compositeParametros = new Composite(sctnParametros, SWT.NONE);
		formToolkit.adapt(compositeParametros);
		formToolkit.paintBordersFor(compositeParametros);
		sctnParametros.setClient(compositeParametros);
		// Six columns per row. For example, the first row is label, start picker, label and end
		// picker spanning three. The second row is label, text field spanning three, and two
		// buttons.
		compositeParametros.setLayout(new GridLayout(6, false));
		
		Label lblDataInicial = new Label(compositeParametros, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataInicial, true, true);
		lblDataInicial.setText("Data inicial");
		
		dtInicial = new DateChooserComboAdapter(compositeParametros, TipoDateChooser.INICIO);
		
		Label lblDataFinal = new Label(compositeParametros, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataFinal, true, true);
		lblDataFinal.setText("Data final");
		
		dtFinal = new DateChooserComboAdapter(compositeParametros, TipoDateChooser.FIM);
		dtFinal.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		
		Label lblProduto = new Label(compositeParametros, SWT.NONE);
		lblProduto.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblProduto.setText("Produto");
		
		txtProduto = new Text(compositeParametros, SWT.BORDER);
		GridData gdTxtProduto = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gdTxtProduto.widthHint = 189;
		txtProduto.setLayoutData(gdTxtProduto);
		// Disabled so the text can only reflect produto, never diverge from it.
		txtProduto.setEnabled(false);
		
		Button btnSelecionarProduto = new Button(compositeParametros, SWT.NONE);
		btnSelecionarProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Whatever the selection dialog returns replaces the current product, and
				// atualizarTextoProduto shows an empty field when that is null.
				produto = DialogHelper.openProdutoSelectionDialog(false);
				atualizarTextoProduto();
			}
		});
		btnSelecionarProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarProduto, true, true);
		
		Button btnLimparProduto = new Button(compositeParametros, SWT.NONE);
		btnLimparProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				produto = null;
				atualizarTextoProduto();
			}
		});
		btnLimparProduto.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparProduto, true, true);
		
		// Starting every build without a product means a reused dialog instance does not keep the
		// previous run's product.
		produto = null;
		
		return area;
	}

	@Override
	protected void okPressed() {
		// The dates must be copied before super.okPressed, because the pickers belong to the
		// dialog area and may no longer be readable after it closes.
		settarDatas();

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
		return "Análise de tempo médio de preparo";
	}

	@Override
	public String getMessageDialog() {
		return "Informe os parâmetros para gerar o relatório";
	}

	@Override
	public Image getImageDialog() {
		return ImageEnum.ICONE_RELATORIO.getImage();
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
	
	/**
	 * Shows the product's description, or an empty string when produto is null, keeping the field
	 * in step after each select or clear.
	 */
	protected void atualizarTextoProduto() {
		txtProduto.setText(produto != null ? produto.getDescricao(): "");
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

}
