/*
 * Builds plain data holders for service exposure and click feedback, service filtering, shared
 * content and files. Each holder is made through a factory method on a ServicesInfo instance. A
 * Session groups an exposure list with one click, and a FeedBack ties a session to a session id.
 * Fields are private and set only in the constructors.
 */
package com.hihonor.hntransgate.serviceload;

import java.util.ArrayList;
import java.util.List;

public class ServicesInfo {
    /**
     * Despite the "set" prefix, each factory method returns a new object and changes nothing on
     * ServicesInfo.
     */
    public ExposureOrClick setExposureOrClick(String serviceId, int servicePos, String serviceType, long exposureTime) {
        return new ExposureOrClick(serviceId, servicePos, serviceType,exposureTime);
    }

    /**
     * The exposure list is stored as the same reference, so later changes to it show through the
     * Session.
     */
    public Session setSession(ArrayList exposure, ExposureOrClick click) {
        return new Session(exposure, click);
    }

    public FeedBack setFeedBack(String sessionId, Session session) {
        return new FeedBack(sessionId, session);
    }

    public ServiceFilter setServiceFilter(List serviceType, int installed, int useAble, int argumentMatched) {
        return new ServiceFilter(serviceType, installed, useAble, argumentMatched);
    }

    public ContentInfo setContentInfo(String textContent, List fileContent, List fileTypes, String sourceAppPackage) {
        return new ContentInfo(textContent, fileContent, fileTypes, sourceAppPackage);
    }

    public FileInfo setFileInfo(String uriPath, String fileType) {
        return new FileInfo(uriPath, fileType);
    }

    public YoukuInfo setYoukuInfo(String name, String episode) {
        return new YoukuInfo(name, episode);
    }

    /**
     * The holders are inner (non-static) classes, so each instance keeps a reference to the
     * ServicesInfo that made it. Their private constructors can be reached from ServicesInfo
     * itself, so outside code must go through the factory methods.
     */
    public class ExposureOrClick {
        private String serviceId;
        private int servicePos;   //service or button position
        private String serviceType; //service or button type
        private long exposureTime;//曝光时长

        private ExposureOrClick(String serviceId, int servicePos, String serviceType, long exposureTime) {
            this.serviceId = serviceId;
            this.servicePos = servicePos;
            this.serviceType = serviceType;
            this.exposureTime = exposureTime;
        }
    }

    /**
     * Pairs the exposures recorded in a session with the single click that ended it, or null when
     * none is passed.
     */
    public class Session {
        private ArrayList exposure;
        private ExposureOrClick click;

        private Session(ArrayList exposure, ExposureOrClick click) {
            this.exposure = exposure;
            this.click = click;
        }
    }

    public class FeedBack {
        private String sessionId;
        private Session session;

        private FeedBack(String sessionId, Session session) {
            this.sessionId = sessionId;
            this.session = session;
        }
    }

    /**
     * Holds the list of service types to filter on, together with three integer flags whose
     * meanings the field comments give.
     */
    public class ServiceFilter {
        private List serviceType;
        private int installed;//是否支持应用是否安装校验
        private int useAble;//1-有效，0-无效
        private int argumentMatched;//0-不匹配，1-匹配

        private ServiceFilter(List serviceType, int installed, int useAble, int argumentMatched) {
            this.serviceType = serviceType;
            this.installed = installed;
            this.useAble = useAble;
            this.argumentMatched = argumentMatched;
        }
    }

    /**
     * Carries the shared text, parallel raw lists of file contents and file types, and the package
     * name of the source app.
     */
    public class ContentInfo {
        private String textContent;
        private List fileContent;
        private List fileTypes;
        private String sourceAppPackage;

        private ContentInfo(String textContent, List fileContent, List fileTypes, String sourceAppPackage) {
            this.textContent = textContent;
            this.fileContent = fileContent;
            this.fileTypes = fileTypes;
            this.sourceAppPackage = sourceAppPackage;
        }
    }

    /**
     * Pairs a URI path string with its file type label.
     */
    public class FileInfo {
        private String uriPath;
        private String fileType;

        private FileInfo(String uriPath, String fileType) {
            this.uriPath = uriPath;
            this.fileType = fileType;
        }
    }

    public class YoukuInfo {
        private String name;
        private String episode;

        private YoukuInfo(String name, String episode) {
            this.name = name;
            this.episode = episode;
        }
    }
}
