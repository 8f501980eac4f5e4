/*
 * Shows the CEST rows a caller has already loaded and asks the user to confirm importing them. The
 * constructor keeps the given list and asks CESTService for the latest table version stored in the
 * system. createDialogArea then builds a six-column table viewer over that list and paints a row's
 * version red when it equals the stored version. okPressed closes the dialog as OK only after a
 * Yes answer. The three get...Dialog overrides give VelvonorDialog its title, its image and a
 * message that counts the rows.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.CESTService;
import br.com.velvonor.ecf.dominio.modelo.cest.CEST;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class ImportacaoCESTDialog extends VelvonorDialog {

	/**
	 * The constructor always overwrites this empty list with its argument, even when that argument
	 * is null.
	 */
	private List<CEST> listTabela = Lists.newArrayList();
	private Table tableCest;
	private TableViewer tvCest;
	/**
	 * Null when the service finds no stored version. The label then shows the fallback text, and
	 * no row is painted red, because equals(null) is false.
	 */
	private String versaoAtual;
	
	public ImportacaoCESTDialog(List<CEST> listIbpt) {
		this.listTabela = listIbpt;
		// The lookup runs once, when the dialog is constructed and before any widget exists, so
		// later changes to the stored table do not show in an open dialog.
		versaoAtual = new CESTService().findUltimaVersaoTabela();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		
		Label lblVersoDaTabela = new Label(area, SWT.NONE);
		lblVersoDaTabela.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		// For example, a stored version "2.0" gives "Versão da tabela salva no sistema: 2.0", and
		// null gives "... Não disponível".
		lblVersoDaTabela.setText("Versão da tabela salva no sistema: " + (versaoAtual != null ? versaoAtual : "Não disponível"));
		
		tvCest = new TableViewer(area, SWT.BORDER | SWT.FULL_SELECTION);
		tableCest = tvCest.getTable();
		tableCest.setHeaderVisible(true);
		tableCest.setLinesVisible(true);
		tableCest.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// ArrayContentProvider accepts a Collection as input, so the List passed to setInput
		// becomes one table row per element, in list order.
		tvCest.setContentProvider(ArrayContentProvider.getInstance());
		
		TableViewerColumn tvcNumeroItem = new TableViewerColumn(tvCest, SWT.NONE);
		TableColumn tblclmnNumeroItem = tvcNumeroItem.getColumn();
		tvcNumeroItem.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((CEST) element).getNumeroItem();
			}
		});
		tblclmnNumeroItem.setWidth(40);
		tblclmnNumeroItem.setText("Item");
		
		TableViewerColumn tvcCest = new TableViewerColumn(tvCest, SWT.NONE);
		TableColumn tblclmnCest = tvcCest.getColumn();
		tvcCest.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((CEST) element).getCest();
			}
		});
		tblclmnCest.setWidth(60);
		tblclmnCest.setText("CEST");
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvCest, SWT.NONE);
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((CEST) element).getDescricaoCest();
			}
		});
		tblclmnDescricao.setWidth(400);
		tblclmnDescricao.setText("Descrição");
		
		TableViewerColumn tvcNCM = new TableViewerColumn(tvCest, SWT.NONE);
		TableColumn tblclmnNcm = tvcNCM.getColumn();
		tvcNCM.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((CEST) element).getNcm();
			}
		});
		tblclmnNcm.setWidth(80);
		tblclmnNcm.setText("NCM");
		
		TableViewerColumn tvcVigencia = new TableViewerColumn(tvCest, SWT.NONE);
		TableColumn tblclmnVigncia = tvcVigencia.getColumn();
		tvcVigencia.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatDate(((CEST) element).getDataVigencia());
			}
		});
		tblclmnVigncia.setWidth(100);
		tblclmnVigncia.setText("Vigência Inicial");
		
		TableViewerColumn tvcVersao = new TableViewerColumn(tvCest, SWT.NONE);
		tvcVersao.setLabelProvider(new ColumnLabelProvider(){
		    @Override
		    public String getText(Object element)
		    {
		        // A row with no version shows an empty cell instead of the text "null".
		        return ((CEST)element).getVersao() != null ? ((CEST)element).getVersao() : "";
		    }

		    @Override
		    public Color getForeground(Object element)
		    {
		        CEST tabela = (CEST)element;
		        // Compares each row with the version read in the constructor. If the stored
		        // version is "2.0", a row tagged "2.0" is red and one tagged "2.1" is black.
		        if(tabela.getVersao() != null && tabela.getVersao().equals(versaoAtual)){
		        	return SWTResourceManager.getColor(SWT.COLOR_RED);
		        }
		        
		        return SWTResourceManager.getColor(SWT.COLOR_BLACK);
		    }    
		});
		TableColumn tblclmnVerso = tvcVersao.getColumn();
		tblclmnVerso.setWidth(60);
		tblclmnVerso.setText("Versão");
		
		Label lblObservacao = new Label(area, SWT.NONE);
		lblObservacao.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		lblObservacao.setText("Obs: Os itens em vermelho podem já ter sido importados no sistemas.");

		// The input is set only after every column has its label provider, so the first paint
		// already has text and colours for all columns.
		tvCest.setInput(listTabela);
		tvCest.refresh();
		
		setTextoOk("Concluir");
		
		return area;
	}
	
	@Override
	protected Point getInitialSize() {
		// The column widths add up to 40+60+400+80+100+60 = 740 pixels, which fits inside the
		// fixed 780-pixel width.
		return new Point(780, 500);
	}
	
	@Override
	protected void okPressed() {
		
		// Only answer code YES_ID closes the dialog as OK; any other answer leaves it open with nothing
		// changed.
		int escolha = MessageHelper.openQuestionYesNo("Deseja importar a Tabela CEST selecionada?");
		
		// Only answer code YES_ID reaches super.okPressed, which sets the OK return code and
		// closes the dialog. Any other answer leaves it open with nothing changed.
		if(escolha == IDialogConstants.YES_ID){
			super.okPressed();
		}
		
	}
	
	@Override
	public String getTitleDialog() {
		return "Importação Tabela CEST";
	}

	@Override
	public String getMessageDialog() {
		// Counts the list as passed to the constructor, so three rows give "Número de Registros
		// Importados: 3".
		return "Número de Registros Importados: " + listTabela.size();
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("orcamento/nfe32.png");
	}
	
}
