/*
 * Builds a fixed workbench layout with the editor area hidden. It adds an empty placeholder folder
 * above the editor area at a 0.35 ratio and another below it at 0.60. The bottom folder takes any
 * view whose id starts with the views package prefix. Each time the layout is created, the active
 * page is reset first and a PerspectiveListenerAdapter is registered on the active window's part
 * service.
 */
package br.com.velvonor.ecf.telas.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;
import org.eclipse.ui.PlatformUI;

public class Perspective implements IPerspectiveFactory {
    public static final String FI_TOP = "br.com.velvonor.ecf.topFolder";
    public static final String FI_BOTTOM = "br.com.velvonor.ecf.bottomFolder";
    
    float ratioTop = 0.35f;
    float ratioBottom = 0.60f;
    private IPageLayout layout;

    public void createInitialLayout(IPageLayout layout) {
        this.layout = layout;
        // Needs an active window and page when the layout is created.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().resetPerspective();

        String editorArea = layout.getEditorArea();
        
        layout.setEditorAreaVisible(false);
        layout.setFixed(true);
        
        layout.createPlaceholderFolder(FI_TOP, IPageLayout.TOP, ratioTop, editorArea);
        IPlaceholderFolderLayout folderLayout = layout.createPlaceholderFolder(FI_BOTTOM, IPageLayout.BOTTOM, ratioBottom, editorArea);
        
        // The trailing "*" is a wildcard, so every view id with this prefix opens in the bottom
        // folder.
        folderLayout.addPlaceholder("br.com.velvonor.ecf.telas.views:*");    	
        
        IPartService service = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService();
        // A new listener is added each time this method runs; none is removed here.
        service.addPartListener(new PerspectiveListenerAdapter());
    }
    
    public IPageLayout getLayout() {
		return layout;
	}
}
