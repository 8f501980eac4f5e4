/*
 * Collects the filters for the report of products on offer: a date range or the whole period, an
 * optional produto and the offer type. Selections update fields right away through button and
 * combo listeners, while okPressed reads the date pickers and the type combo again just before
 * closing. Callers read the results through the getters once the dialog has closed.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ParametroRelatorioProdutosEmOferta extends VelvonorDialog {
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * Offer type codes: P is shown as Promoção and L as Liquidação; the list becomes the combo
	 * input when the dialog area is built.
	 */
	private List<String> tipoRegistro = Arrays.asList("P", "L");

	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * Holds the chosen code; null until the user changes the combo or presses OK.
	 */
	private String tipo;
	private Produto produto;

	private Button btnMostrarTodoPeriodo;
	private Text txtProduto;
	private ComboViewer cvTipo;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Eight columns per row: 1 label + 3 start picker + 1 label + 3 end picker = 8; the
		// checkbox row is 3 + 5, the produto row 1 + 5 + 2 buttons, and the tipo row 1 + 7.
		area.setLayout(new GridLayout(8, false));

		Label lblPerodoDe = new Label(area, SWT.NONE);
		lblPerodoDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPerodoDe.setText("Período de");

		dtInicial = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.INICIO);
		dtInicial.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));

		Label lblAt = new Label(area, SWT.NONE);
		lblAt.setText("até");

		dtFinal = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.FIM);
		dtFinal.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));

		Label lblMostrarTodoO = new Label(area, SWT.NONE);
		lblMostrarTodoO.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		lblMostrarTodoO.setText("Mostrar todo o período");

		// When checked, setarData skips the pickers and leaves the dates as they were, null unless
		// a setter assigned them.
		btnMostrarTodoPeriodo = new Button(area, SWT.CHECK);
		btnMostrarTodoPeriodo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));

		Label lblProduto = new Label(area, SWT.NONE);
		lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblProduto.setText("Produto:");

		txtProduto = new Text(area, SWT.BORDER);
		// Disabled and non-editable so the produto can only be set through the select and clear
		// buttons.
		txtProduto.setEnabled(false);
		txtProduto.setEditable(false);
		GridData gdTxtProduto = new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1);
		gdTxtProduto.widthHint = 180;
		txtProduto.setLayoutData(gdTxtProduto);

		Button btnSelecionarProduto = new Button(area, SWT.NONE);
		btnSelecionarProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog result is assigned as it is, so a null result clears the previous
				// produto.
				produto = DialogHelper.openProdutoSelectionDialog(false);
				atualizarTextoProduto();
			}
		});
		btnSelecionarProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarProduto, true, true);

		Button btnLimparProduto = new Button(area, SWT.NONE);
		btnLimparProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				produto = null;
				atualizarTextoProduto();
			}
		});
		btnLimparProduto.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparProduto, true, true);

		Label lblTipo = new Label(area, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipo.setText("Tipo:");

		cvTipo = new ComboViewer(area, SWT.READ_ONLY);
		Combo comboTipo = cvTipo.getCombo();
		cvTipo.setContentProvider(ArrayContentProvider.getInstance());
		cvTipo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Case-insensitive match on "P"; every other code, L included, is labelled
				// "Liquidação".
				if (element.toString().equalsIgnoreCase("P")) {
					return "Promoção";
				}

				return "Liquidação";
			}
		});

		cvTipo.setInput(tipoRegistro);
		// Keeps tipo in step with the combo while the dialog is open.
		cvTipo.addSelectionChangedListener(e -> tipo = (String) SelectionHelper.getObject(cvTipo.getSelection()));

		GridData gdComboTipo = new GridData(SWT.LEFT, SWT.CENTER, true, false, 7, 1);
		gdComboTipo.widthHint = 150;
		comboTipo.setLayoutData(gdComboTipo);
		// Selecting through the SWT combo sends no selection event, so the listener above does not
		// run here; okPressed therefore reads the selection again so tipo is set even when the
		// default P was never changed.
		comboTipo.select(0);

		return area;
	}

	@Override
	protected void okPressed() {
		setarData();
		tipo = (String) SelectionHelper.getObject(cvTipo.getSelection());
		super.okPressed();
	}

	private void setarData() {
		if (!btnMostrarTodoPeriodo.getSelection()) {
			// Start and end values pass through DateHelper.zerarHoras and DateHelper.ultimaHoras
			// before being stored; unlike the service-order dialog, the raw picker values are not
			// kept.
			dataInicial = DateHelper.zerarHoras(dtInicial.getValue());
			dataFinal = DateHelper.ultimaHoras(dtFinal.getValue());
		}
	}

	protected void atualizarTextoProduto() {
		if (produto != null) {
			// Shows the produto's code-and-description text, or empties the box when the produto
			// is null.
			txtProduto.setText(produto.getCodigoDescricao());
		} else {
			txtProduto.setText("");
		}
	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial size of 300 by 300 pixels for the dialog window.
		return new Point(300, 300);
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de produtos em oferta";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione o tipo da oferta que deseja visualizar no relatório";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	// Getters|Setters
	public List<String> getTipoRegistro() {
		return tipoRegistro;
	}

	public void setTipoRegistro(List<String> tipoRegistro) {
		// Takes effect only if called before the dialog area is built, because the combo reads
		// this list once through setInput.
		this.tipoRegistro = tipoRegistro;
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

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}
}
