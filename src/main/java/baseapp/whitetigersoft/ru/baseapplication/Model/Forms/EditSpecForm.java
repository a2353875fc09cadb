/*
 * Holds the editable parts of a specialist profile: price list URLs, chosen services and photos.
 * submit validates the form, then sendPhoto walks the photo list one index at a time. Each new
 * file is uploaded and its slot is replaced with the server's CustomFile. When the walk reaches
 * the end, the photo and service ids are collected and sent with the price lists to
 * saveSpecProfile. The photos list is shared between the upload callbacks and the id collection,
 * so ids are only read after every slot has been handled.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Forms;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ProfileApi.ProfileApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Helper.ListHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.CustomFile;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.PriceList;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Service;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.ServiceInfoObjects;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Specialist;
import baseapp.whitetigersoft.ru.baseapplication.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditSpecForm extends BaseForm {

    /**
     * Price lists are kept as URL strings, not PriceList objects.
     */
    private List<String> priceLists =  new ArrayList<>();
    private List<Service> serviceList = new ArrayList<>();

    /**
     * Appends to the current list without clearing it or checking for duplicates; a null or empty
     * argument leaves the list unchanged.
     */
    public void setPriceLists(List<PriceList> priceLists) {
        if (ListHelper.isEmpty(priceLists)) return;
        for (PriceList priceList : priceLists){
            this.priceLists.add(priceList.getUrl());
        }
    }

    /**
     * Keeps only the Service from each info object; like setPriceLists, it appends and ignores
     * empty input.
     */
    public void setServiceList(List<ServiceInfoObjects> serviceList) {
        if (ListHelper.isEmpty(serviceList)) return;
        for (ServiceInfoObjects serviceInfoObjects : serviceList){
            this.serviceList.add(serviceInfoObjects.getService());
        }
    }

    /**
     * Slots may be null; the upload and id collection both skip them.
     */
    private List<CustomFile> photos = new ArrayList<>();

    public void addPhoto(CustomFile photo){
        photos.add(photo);
    }

    public List<CustomFile> getPhotos() {
        return photos;
    }

    public List<String> getPriceLists() {
        return priceLists;
    }

    public List<Service> getServiceList() {
        return serviceList;
    }

    /**
     * An int argument removes by position. A boxed Integer would pick the Object overload below
     * and remove by equality instead.
     */
    public void deletePhoto(int position){
        photos.remove(position);
    }

    public void deletePhoto(Object image){
        photos.remove(image);
    }

    @Override
    public Boolean validate() {
        super.validate();
        // At least one service is required; price lists and photos may be empty.
        if (ListHelper.isEmpty(serviceList)){
            addError(App.getInstance().getString(R.string.string_alert_choose_service));
            return false;
        }
        return true;
    }

    // Uploads photos one by one, skipping empty slots and already uploaded files
    private void sendPhoto(int index, final ProfileApiListener listener){
        // End of the list: all slots are handled, so completion is reported exactly once.
        if (index >= photos.size()){
            listener.onAllPhotosLoaded();
            return;
        }
        if (photos.get(index) == null){
            sendPhoto(index+1, listener);
            return;
        }
        CustomFile customFile = photos.get(index);
        // A non-null, non-zero file id marks a photo that is already on the server, so it is not
        // sent again. Example: for [photo id 12, null, new file], slots 0 and 1 are skipped and
        // only slot 2 is uploaded before onAllPhotosLoaded fires.
        if (customFile.getFileId() != null && customFile.getFileId() != 0){
            photos.set(index, customFile);
            sendPhoto(index+1, listener);
            return;
        }
        final File file = customFile.getFile();
        App.getInstance().getApi().getProfileApi().sendPhoto(file, new ProfileApiListener(){
            @Override
            public void onPhotoFileLoaded(CustomFile customFile) {
                // Storing the returned CustomFile gives the slot its server id. If a later upload
                // fails and submit runs again, this photo is skipped.
                photos.set(index, customFile);
                sendPhoto(index+1, listener);
            }

            @Override
            public void onFailure(String msg) {
                // The chain stops at the first failed upload; no later slots are tried.
                listener.onFailure(msg);
            }
        });


    }

    public void submit(final FormListener formListener){
        if (!validate()){
            formListener.onFailure();
            return;
        }
        // Photos are uploaded before the profile is saved, because the save needs their server
        // ids.
        sendPhoto(0, new ProfileApiListener(){

            @Override
            public void onAllPhotosLoaded() {
                ArrayList<Integer> photoIds = getPhotosIdArrayList();
                ArrayList<Integer> serviceIds = getServicesIdArrayList();
                saveProfile(serviceIds, photoIds, formListener);
            }

            @Override
            public void onFailure(String msg) {
                addError(msg);
                formListener.onFailure();
            }
        });

    }

    public void setPhotos(List<CustomFile> photos) {
        if (ListHelper.isEmpty(photos)){
            return;
        }
        // The caller's list itself is kept, not a copy, so later changes to it show up here. An
        // empty argument keeps the current photos.
        this.photos = photos;
    }

    private ArrayList<Integer> getPhotosIdArrayList(){
        ArrayList<Integer> numbers = new ArrayList<>();
        for (int i = 0; i < photos.size(); i ++){
            // Ids follow the order of photos; empty slots, skipped by sendPhoto, have none.
            if (photos.get(i) != null)
                numbers.add(photos.get(i).getFileId());
        }
        return numbers;
    }

    private ArrayList<Integer> getServicesIdArrayList(){
        ArrayList<Integer> numbers = new ArrayList<>();
        for (int i = 0; i < serviceList.size(); i ++){
            // Ids follow the order in which services were added.
            numbers.add(serviceList.get(i).getServiceId());
        }
        return numbers;
    }

    private void saveProfile(ArrayList<Integer> serviceIds, ArrayList<Integer> fileIds, final FormListener formListener){
        // Price lists go to the server as their URL strings, while services and photos go as ids.
        App.getInstance().getApi().getProfileApi().saveSpecProfile(priceLists, serviceIds, fileIds, new ProfileApiListener(){
            @Override
            public void onProfileLoad(Specialist specialist) {
                super.onProfileLoad(specialist);
                // The form reports success only after the server confirms the save.
                formListener.onSuccess();
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                addError(msg);
                formListener.onFailure();
            }
        });
    }

    public void addService(Service service) {
        // Uses equals to drop duplicates, so adding the same service twice keeps a single entry.
        if (!serviceList.contains(service)){
            serviceList.add(service);
        }
    }

    public void addPriceList(String priceList) {
        if (!priceLists.contains(priceList)){
            priceLists.add(priceList);
        }
    }

    public void deleteService(Object service) {
        serviceList.remove(service);
    }

    public void deletePriceList(Object priceList) {
        priceLists.remove(priceList);
    }
}
