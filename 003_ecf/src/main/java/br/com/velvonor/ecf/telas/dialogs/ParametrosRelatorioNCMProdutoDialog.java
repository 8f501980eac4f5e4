/*
 * Collects optional filters for a product NCM report: product, department, subdepartment, brand
 * and an NCM code. Each lookup row pairs a read-only text box with a search button and a clear
 * button. The search button opens a DialogHelper picker and stores the choice in a field. The
 * clear button sets that field to null. The NCM text is copied into its field only in okPressed,
 * and all five values are exposed through getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import org.apache.commons.lang3.StringUtils;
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

public class ParametrosRelatorioNCMProdutoDialog extends VelvonorDialog {
	/**
	 * Toolkit bound to the default display, used only to build the search and clear buttons of
	 * each row.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Produto produto;
	private Marca marca;
	private Departamento departamento;
	private Subdepartamento subdepartamento;
	/**
	 * Stays null until OK is pressed with a non-empty NCM box; an empty box on OK leaves whatever
	 * value it already had.
	 */
	private String ncm;
	/**
	 * Kept as a field, unlike the other text boxes, because okPressed reads it after the dialog
	 * area has been built.
	 */
	private Text txtNCM;

	@Override
	protected Control createDialogArea(final Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) area.getLayout();
		// Four columns give every row the same cells: label, text box, search button, clear
		// button.
		gridLayout.numColumns = 4;

		Label lblProduto = new Label(area, SWT.NONE);
		lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblProduto.setText("Produto");

		final Text txtProduto = new Text(area, SWT.BORDER);
		// Disabled and non-editable so the shown text changes only through the search and clear
		// buttons and never drifts from the stored object.
		txtProduto.setEnabled(false);
		txtProduto.setEditable(false);
		txtProduto.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));

		Button btnSelecionarProduto = formToolkit.createButton(area, "", SWT.NONE);
		btnSelecionarProduto.addSelectionListener(new SelectionAdapter() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Cancelling the picker yields null, which keeps any previous product and the
				// description shown in the text field. The department, subdepartment
				// and brand pickers behave the same way.
				Produto selecionado = DialogHelper.openProdutoSelectionDialog(false);
				if (selecionado != null) {
					produto = selecionado;
					txtProduto.setText(produto.getCodigoDescricao());
				}
			}
		});
		btnSelecionarProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnRemoverProduto = formToolkit.createButton(area, "", SWT.NONE);
		btnRemoverProduto.addSelectionListener(new SelectionAdapter() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Clearing sets both the field and the shown text, so getProduto returns null
				// afterwards.
				setProduto(null);
				txtProduto.setText("");
			}
		});
		btnRemoverProduto.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Label lblDepartamento = new Label(area, SWT.NONE);
		lblDepartamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDepartamento.setText("Departamento");

		final Text txtDepartamento = new Text(area, SWT.BORDER);
		txtDepartamento.setEnabled(false);
		txtDepartamento.setEditable(false);
		txtDepartamento.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false, 1, 1));

		Button btnSelecionaDepto = formToolkit.createButton(area, "", SWT.NONE);
		btnSelecionaDepto.addSelectionListener(new SelectionAdapter() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void widgetSelected(final SelectionEvent e) {
				Departamento selecionado = DialogHelper.openDepartamentoSelectionDialog();
				if (selecionado != null) {
					departamento = selecionado;
					// The text box shows the display name, while the full Departamento object is
					// what gets stored and returned.
					txtDepartamento.setText(departamento.getNomeExibicao());
				}
			}
		});
		btnSelecionaDepto.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnRemoveDepto = formToolkit.createButton(area, "", SWT.NONE);
		btnRemoveDepto.addSelectionListener(new SelectionAdapter() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Only the department is cleared; a subdepartment already chosen stays set, and
				// later subdepartment searches become unrestricted again.
				setDepartamento(null);
				txtDepartamento.setText("");
			}
		});
		btnRemoveDepto.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Label lblSubdepartamento = new Label(area, SWT.NONE);
		lblSubdepartamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSubdepartamento.setText("Subdepartamento");

		final Text txtSubDepto = new Text(area, SWT.BORDER);
		txtSubDepto.setEnabled(false);
		txtSubDepto.setEditable(false);
		txtSubDepto.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));

		Button btnSelecionaSubDepto = formToolkit.createButton(area, "", SWT.NONE);
		btnSelecionaSubDepto.addSelectionListener(new SelectionAdapter() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// When a department has been picked, the picker is limited to it, for example
				// department set means the one-argument overload; with none set, the no-argument
				// overload is opened instead.
				Subdepartamento selecionado = departamento != null
								? DialogHelper.openSubdepartamentoSelectionDialog(departamento)
								: DialogHelper.openSubdepartamentoSelectionDialog();
				if (selecionado != null) {
					// The stored subdepartment is not checked against the current department, so
					// changing the department later can leave a pair that came from separate
					// choices.
					subdepartamento = selecionado;
					txtSubDepto.setText(subdepartamento.getNomeExibicao());
				}
			}
		});
		btnSelecionaSubDepto.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnRemoverSubDepto = formToolkit.createButton(area, "", SWT.NONE);
		btnRemoverSubDepto.addSelectionListener(new SelectionAdapter() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void widgetSelected(final SelectionEvent e) {
				setSubdepartamento(null);
				txtSubDepto.setText("");
			}
		});
		btnRemoverSubDepto.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Label lblMarca = new Label(area, SWT.NONE);
		lblMarca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMarca.setText("Marca");

		final Text txtMarca = new Text(area, SWT.BORDER);
		txtMarca.setEditable(false);
		txtMarca.setEnabled(false);
		txtMarca.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));

		Button btnSelecionarMarca = formToolkit.createButton(area, "", SWT.NONE);
		btnSelecionarMarca.addSelectionListener(new SelectionAdapter() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Brand selection does not depend on the other filters and opens the same picker
				// every time.
				Marca selecionada = DialogHelper.openMarcaSelectionDialog();
				if (selecionada != null) {
					marca = selecionada;
					txtMarca.setText(marca.getNomeExibicao());
				}
			}
		});
		btnSelecionarMarca.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnRemoverMarca = formToolkit.createButton(area, "", SWT.NONE);
		btnRemoverMarca.addSelectionListener(new SelectionAdapter() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void widgetSelected(final SelectionEvent e) {
				setMarca(null);
				txtMarca.setText("");
			}
		});
		btnRemoverMarca.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Label lblNcm = new Label(area, SWT.NONE);
		lblNcm.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNcm.setText("NCM");

		// Assigned to the field rather than a local so okPressed can read its text.
		txtNCM = new NumberTextField(area, SWT.BORDER);
		txtNCM.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));
		// Two empty labels fill the third and fourth columns so the NCM row takes four cells like
		// the rows above and the grid stays aligned.
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);

		return area;
	}

	@Override
	protected void okPressed() {
		// isNotEmpty is false for both null and "", so a blank box skips setNcm and ncm keeps its
		// earlier value.
		if (StringUtils.isNotEmpty(txtNCM.getText())) {
			setNcm(txtNCM.getText());
		}
		// The NCM is stored before delegating, so the value is already in place when the
		// superclass OK handling runs.
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 397 by 334 pixels, width first, for the five filter rows.
		return new Point(397, 334);
	}

	@Override
	public String getTitleDialog() {
		return "Relatório NCM de produtos";
	}

	@Override
	public String getMessageDialog() {
		return "Informe os parâmetros para gerar o relatório";
	}

	@Override
	public Image getImageDialog() {
		// Returns null, so the dialog supplies no image of its own.
		return null;
	}

	/**
	 * @return the produto
	 */
	public Produto getProduto() {
		// Null when no product was picked or after the clear button was used; the same holds for
		// the other getters.
		return produto;
	}

	/**
	 * @param produto the produto to set
	 */
	public void setProduto(final Produto produto) {
		this.produto = produto;
	}

	/**
	 * @return the marca
	 */
	public Marca getMarca() {
		return marca;
	}

	/**
	 * @param marca the marca to set
	 */
	public void setMarca(final Marca marca) {
		this.marca = marca;
	}

	/**
	 * @return the departamento
	 */
	public Departamento getDepartamento() {
		return departamento;
	}

	/**
	 * @param departamento the departamento to set
	 */
	public void setDepartamento(final Departamento departamento) {
		this.departamento = departamento;
	}

	/**
	 * @return the subdepartamento
	 */
	public Subdepartamento getSubdepartamento() {
		return subdepartamento;
	}

	/**
	 * @param subdepartamento the subdepartamento to set
	 */
	public void setSubdepartamento(final Subdepartamento subdepartamento) {
		this.subdepartamento = subdepartamento;
	}

	/**
	 * @return the ncm
	 */
	public String getNcm() {
		return ncm;
	}

	/**
	 * @param ncm the ncm to set
	 */
	public void setNcm(final String ncm) {
		// Called from okPressed with the raw NCM text; no trimming or format check happens here.
		this.ncm = ncm;
	}
}
