/*
 * Tree-table of settled accounts: the XViewer takes its columns from ContasBaixadasXViewerFactory
 * and gets label and content providers bound to itself.
 */
package br.com.velvonor.ecf.telas.widgets.xviewer;

import org.eclipse.nebula.widgets.xviewer.XViewer;
import org.eclipse.swt.widgets.Composite;

public class ContasBaixadasXViewer extends XViewer {

	public ContasBaixadasXViewer(Composite parent, int style) {
		super(parent, style, new ContasBaixadasXViewerFactory());
		
		this.setLabelProvider(new ContasBaixadasXViewerLabelProvider(this));
		this.setContentProvider(new ContasBaixadasXViewerContentProvider(this));
	} 

}
