/*
 * Shows a read-only, two-column table of keyboard shortcuts built from a fixed list of key and
 * description pairs. createDialogArea puts the table in the container the base dialog returns and
 * feeds the static list to it through ArrayContentProvider. Each column's label provider reads one
 * index of a pair. The button bar loses its cancel button, and the other overrides give the fixed
 * size, window text, title, message and image that the base dialog shows.
 */
package br.com.velvonor.ecf.telas.dialogs;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Lista as teclas de atalho do sistema e o que cada uma faz. As teclas são tratadas pelos comandos
 * F2PressionadoCommand … F10PressionadoCommand, SaveCommand, DeleteCommand, EscPressionadoCommand,
 * CtrlTabPressionadoCommand e CtrlF11PressionadoCommand, conforme a tela ativa.
 */
public class ListaAtalhosDialog extends VelvonorDialog {

	/** Tecla e descrição de cada atalho, na ordem em que são mostrados. */
	private static final List<String[]> ATALHOS = Arrays.asList(
			new String[] { "F2", "Desconto na venda, pedido, orçamento ou ordem de serviço" },
			new String[] { "F3", "Cancelar/remover o item selecionado" },
			new String[] { "F4", "Remover forma de pagamento" },
			new String[] { "F5", "Adicionar serviço / selecionar tabela de preço" },
			new String[] { "F6", "Adicionar produto" },
			new String[] { "F7", "Formas de pagamento" },
			new String[] { "F8", "Selecionar cliente, fornecedor ou remetente" },
			new String[] { "F9", "Selecionar vendedor ou destinatário" },
			new String[] { "F10", "Nova venda / novo documento" },
			new String[] { "F11", "Cancelar ou desativar o registro aberto" },
			new String[] { "F12", "Salvar / finalizar" },
			new String[] { "ESC", "Fechar a tela ativa" },
			new String[] { "CTRL + TAB", "Alternar entre as telas abertas" },
			new String[] { "CTRL + F11", "Ativar/desativar a tela cheia" });

	@Override
	protected Control createDialogArea(Composite parent) {
		// The base dialog area is cast to Composite so that this dialog can replace its layout
		// with a one-column grid.
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));

		// TableColumnLayout needs a composite that holds only the table, so the table gets its own
		// wrapper, and that wrapper fills the container.
		Composite compositeTabela = new Composite(container, SWT.NONE);
		compositeTabela.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		TableColumnLayout tclAtalhos = new TableColumnLayout();
		compositeTabela.setLayout(tclAtalhos);

		// FULL_SELECTION highlights the whole row instead of only the first cell.
		TableViewer tvAtalhos = new TableViewer(compositeTabela, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableAtalhos = tvAtalhos.getTable();
		tableAtalhos.setHeaderVisible(true);
		tableAtalhos.setLinesVisible(true);

		TableViewerColumn tvcTecla = new TableViewerColumn(tvAtalhos, SWT.NONE);
		tvcTecla.getColumn().setText("Tecla");
		tvcTecla.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Each element is one String[] from ATALHOS: index 0 is the key and index 1 is the
				// description.
				return ((String[]) element)[0];
			}
		});
		// The key column is a resizable 100-pixel column. With weight 1 on the description column,
		// all the width that is left goes to the description.
		tclAtalhos.setColumnData(tvcTecla.getColumn(), new ColumnPixelData(100, true, true));

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvAtalhos, SWT.NONE);
		tvcDescricao.getColumn().setText("Função");
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((String[]) element)[1];
			}
		});
		tclAtalhos.setColumnData(tvcDescricao.getColumn(), new ColumnWeightData(1, true));

		// ArrayContentProvider takes the List as it is, so the 14 rows appear in the order of
		// ATALHOS.
		tvAtalhos.setContentProvider(ArrayContentProvider.getInstance());
		tvAtalhos.setInput(ATALHOS);

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The base class creates the buttons first, and buttonCancel is read only after that; the
		// null check covers a bar that has no cancel button.
		super.createButtonsForButtonBar(parent);
		// Só há o que consultar: o botão de cancelar não faz sentido aqui.
		if (buttonCancel != null) {
			buttonCancel.setVisible(false);
		}
	}

	@Override
	protected Point getInitialSize() {
		// The fixed starting size is 520 by 480 pixels.
		return new Point(520, 480);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Vendara :: Teclas de atalho");
	}

	@Override
	public String getTitleDialog() {
		return "Teclas de atalho";
	}

	@Override
	public String getMessageDialog() {
		return "Atalhos de teclado disponíveis nas telas do sistema";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("funcoes/about.png");
	}
}
