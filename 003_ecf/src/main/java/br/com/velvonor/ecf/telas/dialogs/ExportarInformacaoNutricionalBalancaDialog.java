/*
 * Builds a dialog in which the user gathers nutritional-information records to export to a scale,
 * with the scale model fixed to the first export model. createDialogArea lays out a locked model
 * combo and a table of records. The "Selecionar Produtos" button appends records from a selection
 * dialog and skips any already listed. The Delete key or the context menu removes the selected
 * rows after a confirmation. informacoesList is both the table's input and the list callers read
 * through getInformacoesList, alongside getModelo.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.dominio.modelo.balanca.ModeloBalancaEnum;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.InformacaoNutricional;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Subclass of VelvonorDialog that supplies the dialog area, title, message, image and initial size
 * through overrides; no file is written here, and callers read the chosen model and records
 * through the two getters.
 */
public class ExportarInformacaoNutricionalBalancaDialog extends VelvonorDialog {

	//用于导出信息的模型选择组件
	private ComboViewer cvModeloExportacao;
	/**
	 * The SWT combo behind cvModeloExportacao; it is disabled once its first entry is selected, so
	 * the user cannot switch models.
	 */
	private Combo comboModeloExportacao;
	// 当前选中的电子秤模型
	private ModeloBalancaEnum modelo;
	// 待导出的营养成分信息列表
	private List<InformacaoNutricional> informacoesList = Lists.newArrayList();
	/**
	 * Viewer whose input is informacoesList itself, so rows appear or vanish by changing that list
	 * and refreshing.
	 */
	private TableViewer tvInformacoesNutricionais;
	private Table tableInformacaoNutricional;
	/**
	 * Toolkit used to build the Produtos section and its client composite with form-style borders.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * 创建对话框区域控件，初始化模型选择和表格。
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		// Two columns: the label and the combo share the first row, and the Produtos section below
		// spans both.
		area.setLayout(new GridLayout(2, false));

		Label lblModelo = new Label(area, SWT.NONE);
		lblModelo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblModelo.setText("Modelo");

		cvModeloExportacao = new ComboViewer(area, SWT.READ_ONLY);
		cvModeloExportacao.setContentProvider(ArrayContentProvider.getInstance());
		// Entries come from ModeloBalancaEnum.getListExporta(), and the label provider below shows
		// each entry's getDescricaoModelo text.
		cvModeloExportacao.setInput(ModeloBalancaEnum.getListExporta());
		cvModeloExportacao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				ModeloBalancaEnum balanca = (ModeloBalancaEnum) element;
				return balanca.getDescricaoModelo();
			}
		});

		comboModeloExportacao = cvModeloExportacao.getCombo();
		comboModeloExportacao.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				modelo = SelectionHelper.getObject(cvModeloExportacao.getSelection());
			}
		});

		GridData gd_cbModeloExportacao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// A 130-pixel width hint with horizontal grab off keeps the combo from stretching across
		// the second column.
		gd_cbModeloExportacao.widthHint = 130;
		comboModeloExportacao.setLayoutData(gd_cbModeloExportacao);
		// SWT's select does not notify selection listeners, so modelo is taken from the
		// preselected entry right after it is selected.
		comboModeloExportacao.select(0);
		modelo = SelectionHelper.getObject(cvModeloExportacao.getSelection());
		// With the combo disabled, modelo stays on the first export entry for as long as the
		// dialog is shown.
		comboModeloExportacao.setEnabled(false);

		Section sctnProdutos = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(sctnProdutos);
		sctnProdutos.setText("Produtos");
		sctnProdutos.setExpanded(true);

		Composite compositeProdutos = formToolkit.createComposite(sctnProdutos, SWT.NONE);
		formToolkit.paintBordersFor(compositeProdutos);
		sctnProdutos.setClient(compositeProdutos);
		compositeProdutos.setLayout(new GridLayout(1, false));

		Button btnBuscarProduto = new Button(compositeProdutos, SWT.NONE);
		// The icon is loaded from the "br.com.velvonor.ecf" plugin bundle, while the remove item
		// further down uses ImageCache.
		btnBuscarProduto.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/produto/produtoAdd16.png"));
		btnBuscarProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openSelecaoProdutoDialog();
			}
		});
		btnBuscarProduto.setText("Selecionar Produtos");
		btnBuscarProduto.setToolTipText(
				"Abrir seleção de produtos para selecionar os produtos (as informações nutricionais) que deseja exportar");

		/*
		 * Tabela e suas colunas
		 */
		tvInformacoesNutricionais = new TableViewer(compositeProdutos,
				SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tableInformacaoNutricional = tvInformacoesNutricionais.getTable();
		tableInformacaoNutricional.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tableInformacaoNutricional.setLinesVisible(true);
		tableInformacaoNutricional.setHeaderVisible(true);
		tvInformacoesNutricionais.setContentProvider(ArrayContentProvider.getInstance());
		tableInformacaoNutricional.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// SWT.DEL is the Delete key's character, so only Delete triggers removal here, not
				// Backspace.
				if (e.character == SWT.DEL) {
					removerItem();
				}
			}
		});

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvInformacoesNutricionais, SWT.NONE);
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				InformacaoNutricional info = (InformacaoNutricional) element;
				// The cell shows the product's internal code, not a field of the nutritional
				// record itself.
				return info.getProduto().getCodigoInterno();
			}
		});

		// 按编码排序
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Object getValue(Object element) {
				InformacaoNutricional info = (InformacaoNutricional) element;
				return info.getCodigo();
			}
		};

		tblclmnCodigo.setWidth(70);
		tblclmnCodigo.setText("Código");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvInformacoesNutricionais, SWT.NONE);
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				InformacaoNutricional info = (InformacaoNutricional) element;
				return info.getProduto().getCodigoDescricao();
			}
		});

		// 按商品描述排序
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object element) {
				InformacaoNutricional info = (InformacaoNutricional) element;
				return info.getProduto().getCodigoDescricao();
			}
		};

		tblclmnDescricao.setWidth(280);
		tblclmnDescricao.setText("Descrição");

		TableViewerColumn tvcPorcao = new TableViewerColumn(tvInformacoesNutricionais, SWT.NONE);
		TableColumn tblclmnPorcao = tvcPorcao.getColumn();
		tvcPorcao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				InformacaoNutricional info = (InformacaoNutricional) element;
				// Quantity and unit text are joined with no space between them.
				return info.getQuantidadePorcao() + info.getUnidadePorcao().getUnidade();
			}
		});

		// 按份量排序
		new TableViewerColumnSorter(tvcPorcao) {
			@Override
			protected Object getValue(Object element) {
				InformacaoNutricional info = (InformacaoNutricional) element;
				// The sort key is the same joined string, not the number; for example, a quantity
				// of 25 with a unit text of "g" sorts as the text "25g".
				return info.getQuantidadePorcao() + info.getUnidadePorcao().getUnidade();
			}
		};

		tblclmnPorcao.setWidth(100);
		tblclmnPorcao.setText("Porção");

		// This column has no TableViewerColumnSorter, so clicking its header does not reorder
		// rows.
		TableViewerColumn tvcValorEnergetico = new TableViewerColumn(tvInformacoesNutricionais, SWT.NONE);
		tvcValorEnergetico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				InformacaoNutricional info = (InformacaoNutricional) element;
				// The energy value is shown with " Kcal" appended.
				return info.getValorEnergetico() + " Kcal";
			}
		});
		TableColumn tblclmnValorEnergetico = tvcValorEnergetico.getColumn();
		tblclmnValorEnergetico.setWidth(90);
		tblclmnValorEnergetico.setText("Vl Energético");

		// 表格右键菜单，提供删除操作
		Menu menu = new Menu(tableInformacaoNutricional);
		// The context menu belongs to the table, and its single item calls removerItem, the same
		// path as the Delete key.
		tableInformacaoNutricional.setMenu(menu);

		MenuItem mntmRemoverInfo = new MenuItem(menu, SWT.NONE);
		mntmRemoverInfo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removerItem();
			}
		});
		mntmRemoverInfo.setText("Remover produto");
		mntmRemoverInfo.setImage(ImageCache.getImage("funcoes/deletarCancelar16.png"));

		return area;
	}

	/**
	 * 将选中的项目从营养成分列表中移除。
	 */
	private void removerItem() {
		// Takes every selected row, since SWT.MULTI allows several to be selected at once.
		List<InformacaoNutricional> informacoesSelecionadas = SelectionHelper
				.getObjects(tvInformacoesNutricionais.getSelection());

		// An empty selection returns before any prompt, so pressing Delete with nothing selected
		// does nothing visible.
		if (informacoesSelecionadas.isEmpty())
			return;

		// One confirmation covers all selected rows, and declining leaves informacoesList
		// untouched.
		if (MessageHelper.openConfirm("Deseja remover o produto selecionado?")) {
			for (InformacaoNutricional info : informacoesSelecionadas) {
				// List.remove(Object) drops the first element equal to info;
				// openSelecaoProdutoDialog never adds an equal element twice, so that is the only
				// one. The refresh runs once per removed row.
				informacoesList.remove(info);
				tvInformacoesNutricionais.refresh();
			}
		} else {
			return;
		}
	}

	/**
	 * 打开产品选择对话框并将所选信息添加到列表中。
	 */
	protected void openSelecaoProdutoDialog() {
		// The helper's result may be null or empty, and both cases leave the list and table
		// unchanged.
		List<InformacaoNutricional> informacoesSelecionadas = DialogHelper
				.openInformacoesNutricionaisSelectionDialog();

		if (informacoesSelecionadas == null || informacoesSelecionadas.isEmpty())
			return;

		// 排除已存在的项
		for (InformacaoNutricional infoTemp : informacoesSelecionadas) {
			// contains compares with equals, so a record already in the table, or one repeated
			// within this selection, is skipped; for example, with the table holding A and the
			// user picking A and B, only B is appended.
			if (informacoesList.contains(infoTemp))
				continue;

			informacoesList.add(infoTemp);
		}

		// 更新表格
		tvInformacoesNutricionais.setInput(informacoesList);
		tvInformacoesNutricionais.refresh();
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 679 by 407 pixels.
		return new Point(679, 407);
	}

	@Override
	public String getTitleDialog() {
		return "Exportar Informações Nutricionais para Balança";
	}

	@Override
	public String getMessageDialog() {
		return "Cria o arquivo com as informações nutricionais para ser importado pela balança";
	}

	@Override
	public Image getImageDialog() {
		return ImageCache.getImage("balanca/balanca32.png");
	}

	public List<InformacaoNutricional> getInformacoesList() {
		// Returns the live list backing the table rather than a copy, so changes made through it
		// affect the rows shown on the next refresh.
		return informacoesList;
	}

	/**
	 * Holds the model shown in the combo, starting with the preselected entry.
	 */
	public ModeloBalancaEnum getModelo() {
		return modelo;
	}
}
