/*
 * Runs one remote-support session as a background Eclipse job. It first unpacks a bundled config
 * file and server executable from the classpath into the temp directory, then logs in through the
 * API client. It obtains or reuses a connection identifier and reports the session record with
 * POST for a new identifier or PUT for a reused one. Finally it launches the executable and blocks
 * until it exits. ConnectionService later reads the record through getConnectionInfo and uses
 * getVelvonorApi and getProcess to report the session's end and to kill the process.
 */
package serverConfig;

import api.VelvonorApi;
import api.utils.TypeTransaction;

import application.GTechClientApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.Date;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class ConnectionServerJob extends Job{
	
	private VelvonorApi velvonorApi;
	
	private ConnectionModel connectionInfo;
	
	private String pathFile;
	
	private String connect;
	
	private String host;
	
	private String scPrompt;
	
	private String scExit;
	
	
	/**
	 * Null means run asks the server for a new identifier. A value preset through the constructor
	 * or setIdConnection is reused and reported with PUT.
	 */
	private String idConnection = null;
	
	private String run;
	
	/**
	 * Cached login result; run logs in only while this is null.
	 */
	private String tokenLogin = null;
	
	private Process process;

	
	private String userName = null;
	
	private String cnpjEmpresa = null;
	
	private String multi;

	public ConnectionServerJob() {
		super("");
	} 

	public ConnectionServerJob(String name, String pathFile, String connect, String host, String scPrompt,
			String scExit, String multi, String idConnection, String run, String userName, String cnpjEmpresa) {
		super(name);
		this.pathFile = pathFile;
		this.connect = connect;
		this.host = host;
		this.scPrompt = scPrompt;
		this.scExit = scExit;
		this.multi = multi;
		this.idConnection = idConnection;
		this.run = run;
		this.userName = userName;
		this.cnpjEmpresa = cnpjEmpresa;
	}

	/**
	 * Returns OK only after the launched process has exited. A null identifier from the server
	 * returns CANCEL. An IOException or an interruption also returns CANCEL, after showing its
	 * message in a Swing dialog queued on the SWT display thread.
	 */
	@Override
	protected IStatus run(IProgressMonitor arg0) {
		
		try {	
			
			String fileconfig = "/ultraVNC/UltraVNC.ini";
			System.out.println(ConnectionService.class.getResource(fileconfig));
			InputStream ficonfig = ConnectionService.class.getResourceAsStream(fileconfig);
			File tempconfig = File.createTempFile("UltraVNC", ".ini");
			System.out.println(tempconfig.getPath());
        	
        	OutputStream foconfig = new FileOutputStream(tempconfig);
        	byte[] bconfig = new byte[1024];
        	int countconfig=0;
        	while((countconfig=ficonfig.read(bconfig))!=-1){
        		foconfig.write(bconfig, 0, countconfig);
        	}
        	ficonfig.close();
        	foconfig.close();
			      	
        	File newFile = new File(tempconfig.getParent(), "UltraVNC.ini");

			// An older copy in the temp directory is deleted first because Files.move without
			// options fails when the target exists, so the config is refreshed on every run.
			if (newFile.exists()) {
        		newFile.delete();
        	}
        	Files.move(tempconfig.toPath(), newFile.toPath());
        	
        	tempconfig.delete();			
        	
			String filename = "/ultraVNC/winvnc.exe";
        	System.out.println(ConnectionService.class.getResource(filename));
        	InputStream fi = ConnectionService.class.getResourceAsStream(filename);
        	File temp = File.createTempFile("winvnc", ".exe");
        	System.out.println(temp.getPath());
        	
        	OutputStream fo = new FileOutputStream(temp);
        	byte[] b = new byte[1024];
        	int count=0;
        	while((count=fi.read(b))!=-1){
        		fo.write(b, 0, count);
        	}
        	fi.close();
        	fo.close();        	
        	
        	File newFileWin = new File(tempconfig.getParent(), "winvnc.exe");
        	
        	// Unlike the config, an executable already present in the temp directory is kept, and
        	// the fresh copy is moved in only when none exists.
        	if (!newFileWin.exists()) {
        		Files.move(temp.toPath(), newFileWin.toPath());
        	}	        	
        	
        	temp.delete();
        	
        	// The copy is written without the execute permission, which the process start needs
        	// outside Windows.
        	newFileWin.setExecutable(true);
        	
        	System.out.println("Can connection? "+newFileWin.canExecute());
    		        	

			// The path of the copied executable is launched as it is.
			pathFile = newFileWin.getPath();
    		
    	
				
			velvonorApi = new VelvonorApi();
					
			if (this.tokenLogin == null) {
				this.tokenLogin = velvonorApi.efetuarLogin();
			}
								
			boolean newConnection = true;
			
			
			if (this.idConnection == null) {
				
				this.idConnection = velvonorApi.getIdfromServer();			
				
			}else {
				
				newConnection = false;
				
			}
			
			if (this.idConnection != null) {
				
				this.connectionInfo = getNewConnectionInfo(this.idConnection, userName, cnpjEmpresa);
				
				GTechClientApplication.setDadosConexao();
				
				if (newConnection) {
					
					velvonorApi.sendDataClient(connectionInfo, TypeTransaction.POST);
					
				}else {
					
					velvonorApi.sendDataClient(connectionInfo, TypeTransaction.PUT);
										
				}
					
							
			} else {
				
				return Status.CANCEL_STATUS;
				
			}				
			
			// The identifier gets the -id: prefix only when it lacks "-id": "123" becomes
			// "-id:123", while "-id:123" from ConnectionService's three-argument constructor
			// passes unchanged.
			ProcessBuilder processBuilder = new ProcessBuilder(pathFile
					, multi					
					, scPrompt
					, scExit
					, this.idConnection.contains("-id") ? this.idConnection : "-id:" + this.idConnection
					, connect
					, host
					, run
					);		
					
			
			process = processBuilder.start();
			
			// Gives the process a moment to start. The loop then polls every 5 seconds and, once
			// the process has exited, marks the record inactive and not established in memory
			// only.
			Thread.sleep(1000);				
			
			while(isProcessAlive(process)) {
				Thread.sleep(5000);
				
				if (!isProcessAlive(process)) {
					System.err.println("Connection closed...");
					
					connectionInfo.setActive(false);
					connectionInfo.setConnection_established(false);			
					
					
				}							
				
			}
					
		} catch (IOException e1) {
			e1.printStackTrace();
			System.err.println(e1.getMessage());
			
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {		
					JOptionPane.showMessageDialog(null, "Erro: \n" + e1.getMessage());
					
				}
			});		
					
			return Status.CANCEL_STATUS;
		} catch (InterruptedException e) {
			e.printStackTrace();
			System.err.println(e.getMessage());
			
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {		
					JOptionPane.showMessageDialog(null, "Erro: \n" + e.getMessage());
										
				}
			});		
			     
			return Status.CANCEL_STATUS;
		}
		
		return Status.OK_STATUS;
	}

	/**
	 * URL-decodes the input as UTF-8, splits accented letters into base letter plus combining mark
	 * with NFD, then deletes every non-ASCII character. For example, "Conex%C3%A3o" decodes to
	 * "Conexão" and comes out as "Conexao". A malformed % escape makes URLDecoder throw
	 * IllegalArgumentException.
	 */
	public static String normalizeString(String input) throws UnsupportedEncodingException {
		
		String textoNormalizado = Normalizer.normalize(URLDecoder.decode(input, "UTF-8"), Normalizer.Form.NFD);
		
		Pattern padrao = Pattern.compile("[^\\p{ASCII}]");
		return padrao.matcher(textoNormalizado).replaceAll("");
	}

	/**
	 * Process.exitValue throws IllegalThreadStateException while the process runs, so the
	 * exception means alive and a returned value means exited.
	 */
	public boolean isProcessAlive(Process process) {	    	
	    try {
	        process.exitValue();
	    } catch (IllegalThreadStateException e) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Falls back to the local IPv4 address from getIpAddr when no company code is given, and to
	 * the user.name system property when no user name is given. Double quotes are stripped from
	 * the identifier, so a quoted "123" is stored as 123.
	 */
	private ConnectionModel getNewConnectionInfo(String idConnection, String userNmae, String cnpjEmpresa) throws UnknownHostException {
		
		ConnectionModel connectionModel = new ConnectionModel();
		
		connectionModel.setCnpj_ip(cnpjEmpresa != null ? cnpjEmpresa : new ConnectionService().getIpAddr());
		
		connectionModel.setId_connection(idConnection.replace("\"", ""));
		
		connectionModel.setTime_connection(new Date());
		
		connectionModel.setUser_name(userNmae != null ? userNmae : System.getProperty("user.name"));
		
		connectionModel.setConnection_established(false);
		
		connectionModel.setActive(true);
		
		return connectionModel;
		
	}

	public void setConnectionInfo(ConnectionModel connectionModel) {
				
		this.connectionInfo = connectionModel;
				
	}

	public ConnectionModel getConnectionInfo() {
		return connectionInfo;
	}

	public VelvonorApi getVelvonorApi() {
		return velvonorApi;
	}

	public void setVelvonorApi(VelvonorApi velvonorApi) {
		this.velvonorApi = velvonorApi;
	}

	public Process getProcess() {
		return process;
	}

	public String getIdConnection() {
		return idConnection;
	}
	
	public void setIdConnection(String idConnection) {
		this.idConnection = idConnection;
	}

}
