package br.com.velvonor.ecf.telas.views.relatorios;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Panel;

import javax.swing.JRootPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.part.ViewPart;

/**
 * Tela Básica para Exibição do Relatório
 */
public abstract class VelvonorReportView extends ViewPart { 


	/**
	 * Logs look and feel failures, which are not fatal.
	 */
	private org.apache.log4j.Logger log = Logger.getLogger(VelvonorReportView.class);
 
	private Container view;
	
/**
 * JasperPrint do relatório exibido
 */
    private JasperPrint jasperPrint;

	private VelvonorJRViewer jasperviewer;

	private Frame frame;
 

 	private Composite composite;
	/**
	 * Throws NullPointerException if called before createPartControl creates the composite.
	 */
	public void setFocus() {
		if (!composite.isDisposed())
			composite.forceFocus();
    }
 
    public void createPartControl(Composite parent) {

        composite = new Composite(parent, SWT.NONE); 
        GridLayout layout = new GridLayout();
        composite.setLayout(layout); 
        // EMBEDDED lets SWT_AWT host an AWT frame; NO_BACKGROUND stops SWT painting over the Swing
        // content.
        Composite embComposite = new Composite(this.composite, SWT.EMBEDDED | SWT.NO_BACKGROUND); //ponte SWT/AWT para o viewer Swing
        embComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true)); //Ajuste horizontal e ajuste vertical
        frame = SWT_AWT.new_Frame(embComposite);
        // O GTK só dá à janela do frame o tamanho do composite quando esse tamanho muda, e a primeira
        // mudança podia chegar antes de o frame estar embutido (janela em 1x1, relatório em branco):
        // quando o composite ganha tamanho, ele é redimensionado de novo depois dos eventos pendentes.
        embComposite.addListener(SWT.Resize, new Listener() {
            public void handleEvent(Event e) {
                if (embComposite.getSize().x > 0 && embComposite.getSize().y > 1) {
                    embComposite.removeListener(SWT.Resize, this);
                    embComposite.getDisplay().asyncExec(() -> {
                        if (!embComposite.isDisposed()) {
                            Rectangle area = embComposite.getBounds();
                            embComposite.setBounds(area.x, area.y, area.width, area.height - 1);
                            embComposite.setBounds(area);
                        }
                    });
                }
            }
        });
 
        Panel pn = new Panel(); 
        frame.add(pn);
 
        pn.setLayout(new BorderLayout(0, 0)); 
        // A JRootPane inside the AWT panel gives Swing a root so the JRViewer lays out and paints
        // in the SWT view.
        JRootPane rootPane = new JRootPane(); 
        rootPane.setSize(Integer.MAX_VALUE, Integer.MAX_VALUE); 
        pn.add(rootPane);  
        view = rootPane.getContentPane();  
    }
    
    public void setReport(JasperPrint jprint){
		setReport(jprint, null);
    }
    
    /**
     * Needs createPartControl to have run first, since view is set there. Each call adds a new
     * viewer to the content pane without removing the last.
     */
    public void setReport(JasperPrint jprint, String titulo){

        // no Windows usa o look and feel do sistema
        if(System.getProperty("os.name").toLowerCase().indexOf("windows") > -1)
        try {
            // Set before the viewer is built so its components take the system look; it changes
            // the look for the whole application.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
        	log.error(e.getMessage(), e);
        }
 
        jasperviewer = new VelvonorJRViewer(jprint); 
        // A null title makes the save dialog suggest the report's own name.
        jasperviewer.setNomeArquivo(titulo);
        
        setJasperPrint(jprint);
        
        view.add(jasperviewer); 
        // o viewer entra num frame já exibido: sem validate ele não é disposto (sem barra nem página)
        EventQueue.invokeLater(frame::validate);
        
    }

	public JasperPrint getJasperPrint() {
		return jasperPrint;
	}

	public void setJasperPrint(JasperPrint jasperPrint) {
		this.jasperPrint = jasperPrint;
	}


	public VelvonorJRViewer getJasperviewer() {
		return this.jasperviewer;
	}
	
}
