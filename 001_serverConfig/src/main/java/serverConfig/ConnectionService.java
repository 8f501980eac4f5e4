/*
 * Starts and ends remote-support sessions around ConnectionServerJob. generateConnectionServerVCN
 * builds the job from the viewer arguments held here and schedules it. When the job finishes, it
 * reports the session as inactive and asks whether to end support. Anything but a confirmed yes
 * schedules a new job, while yes runs encerrarConexao, which reports the end, kills the process
 * and exits the JVM. getIpAddr and getDadosConexaoMaquina supply the local address and a one-line
 * session summary.
 */
package serverConfig;

import api.utils.TypeTransaction;

import java.awt.Component;
import java.io.File;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class ConnectionService {
	
	private String pathFile;
	
	private String connect;
	
	private String host;
	
	private String scPrompt;
	
	private String scExit;
	
	
	private String idConnection = null;
	
	private String run;
			

	private String multi;
	
	private ConnectionServerJob connectionJob;

	private String userName;

	private String cnpjEmpresa;
	
	
	public ConnectionService() {		
		// This path is passed to the job, which replaces it with the path of the executable it
		// unpacks.
		this.pathFile = new File("./src/ultraVNC/winvnc.exe").getPath();		
		this.connect = "-connect";
		// -Dsuporte.repetidor points the viewer at another repeater (the stand-in on this machine)
		this.host = System.getProperty("suporte.repetidor", "remote-support.example:5500");
		this.scPrompt = "-sc_prompt";
		this.scExit = "-sc_exit";
		this.idConnection = this.idConnection != null ? "-id:" + this.idConnection : null;
		this.multi = "-multi";
		this.run = "-run";
		
	}

	public ConnectionService(String pathFile, String host, String idConnection) {
		super();
		this.pathFile = pathFile;		
		this.connect = "-connect";
		this.host = host;
		this.scPrompt = "-sc_prompt";
		this.scExit = "-sc_exit";
		this.idConnection = idConnection != null ? "-id:" + idConnection : null;
		this.multi = "-multi";
		this.run = "-run";
	}

	public void generateConnectionServerVCN(String idConnection, String userName, String cnpjEmpresa) {
						
		this.userName = userName;
		this.cnpjEmpresa = cnpjEmpresa;
		// Each call replaces connectionJob, so getConnectionJob and the listener below see the
		// most recently scheduled job. The identifier handed to the job is this object's
		// idConnection field.
		connectionJob = new ConnectionServerJob("Conexão remota", pathFile, connect, host, scPrompt, scExit, multi, idConnection, run, userName, cnpjEmpresa);
		
		connectionJob.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {				
				
				enviarConexaoFinalizadaAPI(connectionJob);
				
				Object[] options = { "Sim", "Não" };
						        
		        // A dialog left unanswered closes after 10 seconds and counts as not-yes, so a new
		        // session job is scheduled; only choosing Sim ends support.
		        int dialogResult = showOptionDialog(
		                null, 
		                "Deseja encerrar o atendimento para a\n" 
		                		+ "conexão: " + connectionJob.getConnectionInfo().getId_connection() +"?", 
		                "O sistema necessita de sua confirmação",
		                JOptionPane.DEFAULT_OPTION, 
		                JOptionPane.WARNING_MESSAGE,
		                null, 
		                options, 
		                options[0]
		        );
		        
		        if (dialogResult != JOptionPane.YES_OPTION) {
		            										
		        	generateConnectionServerVCN(connectionJob.getConnectionInfo().getId_connection(), ConnectionService.this.userName, ConnectionService.this.cnpjEmpresa);
		            
		        } else {
		        	
		        	encerrarConexao();
		            
		        } 	
						     
			}
			
		});
		
		connectionJob.setUser(true);
		connectionJob.schedule();		
		
	}
	
	
	/**
	 * Builds the dialog itself so that a background thread can dispose it after 10 seconds.
	 * setVisible blocks until the dialog closes. The pane's value is compared by identity with
	 * options[0]: that choice gives YES_OPTION, while any other choice, a close or the timeout
	 * gives CLOSED_OPTION.
	 */
	public static int showOptionDialog(Component parentComponent,
            Object message,
            String title,
            int optionType,
            int messageType,
            Icon icon,
            Object[] options,
            Object initialValue) {
					 
			  JOptionPane pane = new JOptionPane(message, messageType, optionType, icon,
			                                     options, initialValue);
			  
			  JDialog dialog = pane.createDialog(parentComponent, title);
			  // closes the dialog automatically after 10 seconds
			  new Thread(new Runnable() {
			    @Override
				public void run() {
			      try { 
			        Thread.sleep(10000);
			        dialog.dispose();
			      } catch (Throwable e) {
			      }
			    }
			  }).start();
			  
			  dialog.setVisible(true); 
			  
			  Object selectedValue = pane.getValue();
			  if(selectedValue == options[0])
			    return JOptionPane.YES_OPTION;
			  else
			    return JOptionPane.CLOSED_OPTION;
	}
	/**
	 * Reporting and killing run in a separate job whose completion listener exits the JVM with
	 * status 0, and the end is reported before the process is destroyed. The caller is held for 3
	 * seconds after scheduling.
	 */
	public void encerrarConexao() {
		try {
						
			
			Job job = new Job("Fechando conexão") {
				
				@Override
				protected IStatus run(IProgressMonitor arg0) {	
					
					if (getConnectionJob() != null) {
						
						enviarConexaoFinalizadaAPI(getConnectionJob());
						
					}
										
					if (getConnectionJob() != null && getConnectionJob().getProcess() != null) {
						getConnectionJob().getProcess().destroy();										
					}
					
					return Status.OK_STATUS;
					
				}
			};
			
			job.addJobChangeListener(new JobChangeAdapter() {

				@Override
				public void done(IJobChangeEvent event) {
					
					System.err.println("Sessão encerrada pelo usuário...");
					
					Runtime.getRuntime().exit(0);
					
				}
				
			});
			
			job.setUser(true);
			job.schedule();
			
			Thread.sleep(3000);
								
		} catch (InterruptedException e1) {
			
			e1.printStackTrace();
			System.err.println(e1.getMessage());
			
		}
	}

	/**
	 * Marks the record inactive and sends it with PUT. A job without a record yet returns without
	 * sending. Any exception, including one from a job whose API client is still null, is printed
	 * and swallowed.
	 */
	public void enviarConexaoFinalizadaAPI(ConnectionServerJob connectionJob) {
		
		try {
			
			ConnectionModel connectionInfo = connectionJob.getConnectionInfo();
			
			if (connectionInfo == null) {
				return;
			}
			
			connectionInfo.setActive(false);			
			connectionJob.getVelvonorApi().sendDataClient(connectionInfo , TypeTransaction.PUT);				
						
		} catch (Exception e) {
			
			e.printStackTrace();
			System.err.println(e.getMessage());
			
		}
		
	}
	
	/**
	 * Walks every interface that is up and not loopback and overwrites ip with each IPv4 address,
	 * so the last one enumerated wins. Returns null when none is found, and a SocketException is
	 * rethrown unchecked.
	 */
	public String getIpAddr() {
		
		String ip = null;
	    
	    try {
	        Enumeration<NetworkInterface> interfaces =
	            NetworkInterface.getNetworkInterfaces();
	            while (interfaces.hasMoreElements()) {
	                NetworkInterface iface = interfaces.nextElement();
	                if (iface.isLoopback() || !iface.isUp())
	                    continue;

	                Enumeration<InetAddress> addresses = iface.getInetAddresses();
	                while(addresses.hasMoreElements()) {
	                    InetAddress addr = addresses.nextElement();
	                   
	                    if(addr instanceof Inet6Address) continue;

	                    ip = addr.getHostAddress();
	                    System.out.println(iface.getDisplayName() + " " + ip);
	                }     
	            }
	      } catch (SocketException e) {
	          throw new RuntimeException(e);
	      }
	    
	    return ip;
	    
	}

	public String getDadosConexaoMaquina() {
		
		StringBuffer dadosConexao = new StringBuffer();
		
		if (connectionJob != null && connectionJob.getConnectionInfo() != null) {
			
			dadosConexao.append(" ID: ");
			
			dadosConexao.append(connectionJob.getConnectionInfo().getId_connection());
			
			dadosConexao.append(" | ");
			
		}
		
		if (connectionJob == null || connectionJob.getConnectionInfo() == null) {
			return dadosConexao.toString();
		}
		
		boolean isDadosEmpresa = connectionJob.getConnectionInfo().getCnpj_ip().length() > 10;
		final String cnpj_ip = connectionJob.getConnectionInfo().getCnpj_ip();
		
		dadosConexao.append(isDadosEmpresa ? cnpj_ip : "IP: " +cnpj_ip);
		
		dadosConexao.append(" | ");
		
		dadosConexao.append(connectionJob.getConnectionInfo().getUser_name());
			
		return dadosConexao.toString();
		
	}
	
	
	public ConnectionServerJob getConnectionJob() {
		return connectionJob;
	}
	
	public String getIdConnection() {
		return idConnection;
	}
}
