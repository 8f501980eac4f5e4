/*
 * Shows the IBPT rows a caller has already imported and asks the user to confirm saving them. The
 * constructor keeps the list and reads the latest stored version from TabelaIBPTService, with a
 * text fallback when there is none. createDialogArea builds an eight-column table viewer over the
 * list: NCM and exception, four rates, two validity dates and a version. A row's version is
 * painted red when it equals the stored version. okPressed closes the dialog as OK only after a
 * Yes answer, and the get...Dialog overrides give VelvonorDialog its title, image and row count.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.TabelaIBPTService;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ibpt.TabelaIBPT;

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

public class ImportacaoTabelaIBPTDialog extends VelvonorDialog {

	private List<TabelaIBPT> listTabela;
	/**
	 * Never null after construction. When no version is stored it holds the fallback text, so no
	 * real version string matches it and no row turns red.
	 */
	private String versaoAtual = "Não disponível";
	
	public ImportacaoTabelaIBPTDialog(List<TabelaIBPT> listIbpt) {
		this.listTabela = listIbpt;
		// The service lookup runs twice, on two separate service instances: once for the null test
		// and once more for the value that is kept.
		this.versaoAtual = new TabelaIBPTService().findUltimaVersaoTabela() != null ? new TabelaIBPTService().findUltimaVersaoTabela()  : "Não disponível";
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		
		Label lblVersoDaTabela = new Label(area, SWT.NONE);
		lblVersoDaTabela.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblVersoDaTabela.setText("Versão da tabela salva no sistema: " + versaoAtual);
		
		TableViewer tvIbpt = new TableViewer(area, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableIbpt = tvIbpt.getTable();
		tableIbpt.setHeaderVisible(true);
		tableIbpt.setLinesVisible(true);
		tableIbpt.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tvIbpt.setContentProvider(ArrayContentProvider.getInstance());
		
		TableViewerColumn tvcNCM = new TableViewerColumn(tvIbpt, SWT.NONE);
		
		TableColumn tblclmnNcm = tvcNCM.getColumn();
		tvcNCM.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// getExcecaoNcm() must not be null, or isEmpty() throws. Code "22021000" with
				// exception "01" shows "22021000 / 01", and with an empty exception it shows just
				// "22021000".
				return ((TabelaIBPT) element).getCodigoNcm() + (!((TabelaIBPT) element).getExcecaoNcm().isEmpty() ? " / " + ((TabelaIBPT) element).getExcecaoNcm() : "");
			}
		});
		tblclmnNcm.setWidth(100);
		tblclmnNcm.setText("NCM / Exceção");
		
		TableViewerColumn tvcAliquotaNacional = new TableViewerColumn(tvIbpt, SWT.NONE);
		
		TableColumn tblclmnAliNacFederal = tvcAliquotaNacional.getColumn();
		tvcAliquotaNacional.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Each rate is turned into a string with toString() before it is formatted, so a
				// null rate would throw when its cell is drawn. The next three columns follow the
				// same pattern.
				return FormatterHelper.formatarValorMonetario(((TabelaIBPT) element).getAliquotaNacionalFederal().toString());
			}
		});
		tblclmnAliNacFederal.setWidth(95);
		tblclmnAliNacFederal.setText("Aliq. Nacional");
		
		TableViewerColumn tvcAliquotaImportacao = new TableViewerColumn(tvIbpt, SWT.NONE);
		TableColumn tblclmnAliImporFederal = tvcAliquotaImportacao.getColumn();
		tvcAliquotaImportacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatarValorMonetario(((TabelaIBPT) element).getAliquotaImportadosFederal().toString());
			}
		});
		tblclmnAliImporFederal.setWidth(95);
		tblclmnAliImporFederal.setText("Aliq. Importação");
		
		TableViewerColumn tvcAliquotaEstadual = new TableViewerColumn(tvIbpt, SWT.NONE);
		TableColumn tblclmnAliEstadual = tvcAliquotaEstadual.getColumn();
		tvcAliquotaEstadual.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatarValorMonetario(((TabelaIBPT) element).getAliquotaEstadual().toString());
			}
		});
		tblclmnAliEstadual.setWidth(95);
		tblclmnAliEstadual.setText("Aliq. Estadual");
		
		TableViewerColumn tvcAliquotaMunicipal = new TableViewerColumn(tvIbpt, SWT.NONE);
		TableColumn tblclmnAliMunicipal = tvcAliquotaMunicipal.getColumn();
		tvcAliquotaMunicipal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatarValorMonetario(((TabelaIBPT) element).getAliquotaMunicipal().toString());
			}
		});
		tblclmnAliMunicipal.setWidth(95);
		tblclmnAliMunicipal.setText("Aliq. Municipal");
		
		TableViewerColumn tvcVigenciaInicial = new TableViewerColumn(tvIbpt, SWT.NONE);
		TableColumn tblclmnVignciaIni = tvcVigenciaInicial.getColumn();
		tvcVigenciaInicial.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The two validity columns pass the start and end dates to the same formatter, so
				// both dates are shown in the same form.
				return FormatterHelper.formatDate(((TabelaIBPT) element).getVigenciaInicio());
			}
		});
		tblclmnVignciaIni.setWidth(95);
		tblclmnVignciaIni.setText("Vigência Inicial");
		
		TableViewerColumn tvcVigenciaFinal = new TableViewerColumn(tvIbpt, SWT.NONE);
		TableColumn tblclmnVignciaFinal = tvcVigenciaFinal.getColumn();
		tvcVigenciaFinal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatDate(((TabelaIBPT) element).getVigenciaFim());
			}
		});
		tblclmnVignciaFinal.setWidth(95);
		tblclmnVignciaFinal.setText("Vigência Final");
		
		final TableViewerColumn tvcVersao = new TableViewerColumn(tvIbpt, SWT.NONE);
		tvcVersao.setLabelProvider(new ColumnLabelProvider(){
		    @Override
		    public String getText(Object element)
		    {
		        // A row with no version shows an empty cell instead of the text "null".
		        return ((TabelaIBPT)element).getVersao() != null ? ((TabelaIBPT)element).getVersao() : "";
		    }

		    @Override
		    public Color getForeground(Object element)
		    {
		        TabelaIBPT tabela = (TabelaIBPT)element;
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
		
		// The input is set after all eight columns have label providers, so the first paint shows
		// every cell with its colour.
		tvIbpt.setInput(listTabela);
		tvIbpt.refresh();
		
		setTextoOk("Concluir");
		
		return area;
	}
	
	@Override
	protected Point getInitialSize() {
		// The column widths add up to 100 + 6×95 + 60 = 730 pixels, which fits inside the fixed
		// 780-pixel width.
		return new Point(780, 500);
	}
	
	@Override
	protected void okPressed() {
		
		// Only answer code YES_ID closes the dialog as OK; any other answer keeps it open.
		int escolha = MessageHelper.openQuestionYesNo("Deseja salvar a Tabela IBPT importada?");
		
		// Only YES_ID reaches super.okPressed, which sets the OK return code and closes the
		// dialog. Any other answer leaves the dialog open and the list unchanged.
		if(escolha == IDialogConstants.YES_ID){
			super.okPressed();
		}
		
	}

	@Override
	public String getTitleDialog() {
		return "Tabela IBPT Importada";
	}

	@Override
	public String getMessageDialog() {
		// Counts the list as passed to the constructor, so 120 rows give "Número de registros
		// importados: 120".
		return "Número de registros importados: " + listTabela.size();
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("orcamento/nfe32.png");
	}
	
}
