/*
 * Builds ImagemEquipamento records from image files the user picks in an SWT file dialog, and
 * produces scaled SWT images for display. selecionarImagem opens the dialog on the active shell,
 * reads the chosen file into bytes through ImageHelper, and links the result to the given
 * equipamento and the logged-in company. getRedrawImagem decodes stored bytes into an Image, works
 * out target sizes through calcularImagem, and passes them to ImageHelper.resizeImagem.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ImagemEquipamentoService;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;
import br.com.velvonor.ecf.dominio.modelo.equipamento.ImagemEquipamento;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

public class ImagemEquipamentoViewModel extends ImagemEquipamentoService {
	
	private static Logger log = Logger.getLogger(ImagemEquipamentoViewModel.class);
	
	public ImagemEquipamento newImagemEquipamento() {
		ImagemEquipamento imagemEquipamento = new ImagemEquipamento();
		imagemEquipamento.setEmpresa(EmpresaHelper.getEmpresaLogada());
		return imagemEquipamento;
	}
	
	public ImagemEquipamento selecionarImagem(Equipamento equipamento) {
		try {
			FileDialog file = new FileDialog(ShellHelper.getActiveShell());
			file.setText("Selecione uma imagem");
			file.setFilterExtensions(new String[] { "*.jpeg;*.jpg;*.png", "*.jpg", "*.png" });
			file.setFilterNames(new String[] { "Arquivos de imagem", "jpg", "png" });
			
			String caminho = "";
			String arquivo = "";
			
			// On cancel, open() returns null and getFileName() is empty, so the empty-name test
			// returns null before the path is used.
			caminho = file.open();
			arquivo = file.getFileName();
			
			if( arquivo.equals("") )
				return null;

			File origem = new File(caminho);
			
			// The format test is a substring match on the whole path; a path containing none of
			// the three strings gets an error notice and null.
			if( caminho.contains("jpg") || caminho.contains("jpeg") || caminho.contains("png")) {
				ImagemEquipamento imagemEquipamento = newImagemEquipamento();
				
				imagemEquipamento.setImagem( ImageHelper.imageToByte(origem) );
				imagemEquipamento.setDescricao(arquivo);
				imagemEquipamento.setEquipamento(equipamento);
				
				return imagemEquipamento;
			} else {
				NotifierHelper.notifyErro("Ocorreu um erro", "Imagem informada com formato inválido!"
						+ "\nSelecione uma imagem nos formatos jpg ou jpeg.");
				return null;
			}			
		} catch (Exception ex) {
			// Any failure, such as an unreadable file, shows a generic notice, logs only the
			// message and then falls through to return null.
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao adicionar a imagem. Tente novamente.");
			log.error(ex.getMessage());
		}

		return null;
	}
	
	public Image getRedrawImagem(byte[] imagem, double percent) {
		Image resizeImagem = null;
		ByteArrayInputStream baots = new ByteArrayInputStream(imagem);
		// Display.getCurrent() is only non-null on the SWT UI thread, so this method must run
		// there.
		Image image = new Image(Display.getCurrent(), baots);
		
		double height = image.getImageData().height;
		double width = image.getImageData().width;
		// For an image 200 high and 400 wide at percent 10, percentHeight is 400 × 10 / 200 = 20
		// and percentWidth is 200 × 10 / 400 = 5.
		double percentHeight = width * percent / height;
		double percentWidth = height * percent / width;

		/*
		 * O percentual de redimensionamento é multiplicado por 2.5;
		 * o lado maior da imagem usa o percentual proporcional ao lado menor
		 */
		if( Double.valueOf(height).compareTo(Double.valueOf(width)) == 0 ){
			// A square image at percent 40 gets 40 × 2.5 = 100 for both sides.
			height = calcularImagem(height, percent * 2.5, 100);
			width = calcularImagem(width, percent * 2.5, 100);
		} else if( Double.valueOf(height).compareTo(Double.valueOf(width)) > 0 ){
			height = calcularImagem(height, percentHeight * 2.5, 100);
			width = calcularImagem(width, percent * 2.5, 100);
		} else {
			// Wider than tall: in the example above, height becomes 10 × 2.5 = 25 and width
			// becomes 5 × 2.5 = 12.5, which the cast below turns into 12.
			height = calcularImagem(height, percent * 2.5, 100);
			width = calcularImagem(width, percentWidth * 2.5, 100);
		}	

		// The casts truncate toward zero, and ImageHelper receives the height before the width.
		resizeImagem = ImageHelper.resizeImagem(image, (int) height, (int) width);
		
		return resizeImagem;
	}
	
	/**
	 * Algebraically this returns defaultSize whatever the first argument is. For height 400 and
	 * defaultSize 25, percent is 25 × 100 / 400 = 6.25, and 400 × 6.25 / 100 = 25; only
	 * floating-point rounding can make them differ.
	 */
	private double calcularImagem(double height, double defaultSize, double percentWidth) {
		double percent = defaultSize * percentWidth / height;
		return height * percent / percentWidth;
	}

}
