/*
 * Replaces the save action of the JasperReports viewer toolbar with one that proposes a file name
 * ending in the current date and saves the shown report in the format the user picks. The
 * constructor removes every listener from the save button and routes clicks to
 * btnSaveActionPerformed. That method reads the inherited saveContributors, lastSaveContributor
 * and viewerContext, and writes back lastFolder and lastSaveContributor, so choices carry over
 * between saves on the same toolbar instance. salvarActionOriginal is a deprecated variant of the
 * same flow.
 */
package br.com.velvonor.ecf.telas.views.relatorios;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.swing.JRViewerToolbar;
import net.sf.jasperreports.view.JRSaveContributor;
import net.sf.jasperreports.view.save.JRPrintSaveContributor;

import org.apache.commons.lang3.StringUtils;

public class VelvonorJRViewerToolbar extends JRViewerToolbar {

	
	private static final long serialVersionUID = 10200L;
	
	/**
	 * Base name proposed in the save dialog. If it is blank or null, the JasperPrint's name is
	 * used instead.
	 */
	private String nomeArquivo;

	public VelvonorJRViewerToolbar(JRViewerController viewerContext, String nomeArquivo) {
		super(viewerContext);
				
		this.nomeArquivo = nomeArquivo;
		
		btnSave.setToolTipText("Salvar [F12]");
		btnPrint.setToolTipText("Imprimir [CTRL + P]");
		
		//remove os tratadores originais do botão salvar
		//para usar o tratamento próprio abaixo
		for (ActionListener actionListener : btnSave.getActionListeners())
			btnSave.removeActionListener(actionListener);
		
		// The inherited listeners are removed first, so a click runs only this handler.
		btnSave.addActionListener(new AbstractAction() {
			private static final long serialVersionUID = 1L;
			
				@Override
			public void actionPerformed(ActionEvent arg0) {
				btnSaveActionPerformed();
			}
		});
		
	}
	
    public void btnSaveActionPerformed()
    {
    	
    	// Suffix made of a hyphen, then a two-digit day, a two-digit month and a four-digit year
    	// joined by hyphens. For example, nomeArquivo "Vendas" is proposed as "Vendas-" followed
    	// by that day, month and year.
    	String data = new SimpleDateFormat("-dd-MM-yyyy").format(new Date());
    	
        JFileChooser fc = new JFileChooser();
        fc.setLocale(getLocale());
        fc.updateUI();
        
        // Each save contributor is a Swing FileFilter, so each format appears as a choosable
        // filter.
        for (int i = 0; i < saveContributors.size(); i++) 
            fc.addChoosableFileFilter((FileFilter)saveContributors.get(i));
        
        // Preselects the format used in the last save on this toolbar if it is still offered,
        // otherwise the first contributor. With no contributors, the chooser keeps its default
        // filter.
        if (saveContributors.contains(lastSaveContributor))         
            fc.setFileFilter(lastSaveContributor);
        else if (!saveContributors.isEmpty())
            fc.setFileFilter((FileFilter)saveContributors.get(0));
        
        
        if ((StringUtils.isNotBlank(nomeArquivo)))
        	fc.setSelectedFile(new File(nomeArquivo + data));
        else
        	fc.setSelectedFile(new File(viewerContext.getJasperPrint().getName() + data));
        
        // Unlike in salvarActionOriginal, the starting folder is not set from lastFolder. On
        // cancel nothing is changed or saved.
        int retValue = fc.showSaveDialog(this);
        
        if (retValue == JFileChooser.APPROVE_OPTION)
        {
            FileFilter selectedFilter = fc.getFileFilter();
            
            File file = fc.getSelectedFile();
            
            lastFolder = file.getParentFile();
            
            JRSaveContributor saver = null;
            
            // A filter that is not a contributor, such as the chooser's accept-all filter, leads
            // to the first contributor whose accept returns true for the file. If none accepts it,
            // a JRPrintSaveContributor is used.
            if (selectedFilter instanceof JRSaveContributor)            
                saver = (JRSaveContributor)selectedFilter;
            else
            {
                int i = 0;
                while (saver == null && i < saveContributors.size())
                {
                    saver = saveContributors.get(i++);
                    
                    if (!saver.accept(file))
                        saver = null;
                }
                
                if (saver == null)
                {
                    saver = new JRPrintSaveContributor(
                        this.viewerContext.getJasperReportsContext(),                
                        getLocale(), 
                        viewerContext.getResourceBundle()
                        );
                }
            }
            
            // Remembered so the next dialog preselects this format. The JRPrintSaveContributor
            // fallback is not in the list, so it is never preselected.
            lastSaveContributor = saver;
            
            try 
            {
                saver.save(viewerContext.getJasperPrint(), file);
            }
            catch (JRException e)
            {
                // The exception details are discarded; the user sees only the bundle's
                // error.saving text.
                JOptionPane.showMessageDialog(this, viewerContext.getBundleString("error.saving"));
            }
        }
    }

	
	/**
	 * Always proposes the JasperPrint name plus the date, starts in lastFolder when it is set, and
	 * parents its dialogs on getParent() instead of this toolbar.
	 */
	@Deprecated
	public void salvarActionOriginal(){
        
        File file = null;
		
    	String data = new SimpleDateFormat("-dd-MM-yyyy").format(new Date());
    	
        file = new File(viewerContext.getJasperPrint().getName() + data);
        
        JFileChooser fc = new JFileChooser();
        fc.setLocale(viewerContext.getLocale());
        fc.updateUI();
        
        for (int i = 0; i < saveContributors.size(); i++) 
            fc.addChoosableFileFilter((FileFilter)saveContributors.get(i));
        
        if (saveContributors.contains(lastSaveContributor))         
            fc.setFileFilter(lastSaveContributor);
        else if (saveContributors.size() > 0)
            fc.setFileFilter((FileFilter)saveContributors.get(0));
        
        if (lastFolder != null)
            fc.setCurrentDirectory(lastFolder);
        
        fc.setSelectedFile(file);        
        int retValue = fc.showSaveDialog(getParent());
        if (retValue == JFileChooser.APPROVE_OPTION)
        {
            FileFilter selectedFilter = fc.getFileFilter();
            
            file = fc.getSelectedFile();
            
            lastFolder = file.getParentFile();
            
            JRSaveContributor saver = null;
            
            if (selectedFilter instanceof JRSaveContributor)            
                saver = (JRSaveContributor)selectedFilter;
            else
            {
                for(int i = 0; saver == null && i < saveContributors.size(); i++)
                {
                    saver = saveContributors.get(i);
                    
                    if (!saver.accept(file))
                        saver = null;
                }
                
                if (saver == null)
                {
                    saver = 
                        new JRPrintSaveContributor(
                            this.viewerContext.getJasperReportsContext(),                
                            getLocale(), viewerContext.getResourceBundle());
                }
            }
            
            lastSaveContributor = saver;
            
            try 
            {
                saver.save(viewerContext.getJasperPrint(), file);
            }
            catch (JRException e)
            {
                JOptionPane.showMessageDialog(getParent(), viewerContext.getBundleString("error.saving"));
            }
        }

	}
	
	
	
}
